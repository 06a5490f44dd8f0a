/*
 * Imitates PhotoView: an AppCompatImageView that hands scale settings, the matrix listener and the
 * display rect to a PhotoViewAttacher, and asks it to update after each new image.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Stand-in for PhotoView's PhotoView (PhotoView is not served here): an ImageView that zooms and
 * pans its image through a PhotoViewAttacher, which is told of each new image.
 */
public class PhotoView extends AppCompatImageView
{
    private PhotoViewAttacher attacher;

    public PhotoView(Context context)
    {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // The ImageView constructor sets the image before the attacher exists.
        if (this.attacher != null)
        {
            this.attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        if (this.attacher != null)
        {
            this.attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        if (this.attacher != null)
        {
            this.attacher.update();
        }
    }

    public void setMaximumScale(float maximumScale)
    {
        this.attacher.setMaximumScale(maximumScale);
    }

    public void setMediumScale(float mediumScale)
    {
        this.attacher.setMediumScale(mediumScale);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener)
    {
        this.attacher.setOnMatrixChangeListener(listener);
    }

    public RectF getDisplayRect()
    {
        return this.attacher.getDisplayRect();
    }

    public float getScale()
    {
        return this.attacher.getScale();
    }
}
