package com.github.chrisbanes.photoview;

import android.view.View;

/**
 * Stand-in for PhotoView's OnViewTapListener (PhotoView is not served here): told of a single tap
 * on the view, with its position in the view.
 */
public interface OnViewTapListener
{
    void onViewTap(View view, float x, float y);
}
