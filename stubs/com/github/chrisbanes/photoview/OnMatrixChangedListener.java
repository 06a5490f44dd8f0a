package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/**
 * Stand-in for PhotoView's OnMatrixChangedListener (PhotoView is not served here): told the
 * image's new display rectangle whenever zoom or pan change it.
 */
public interface OnMatrixChangedListener
{
    void onMatrixChanged(RectF rect);
}
