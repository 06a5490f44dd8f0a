package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher (PhotoView is not served here): makes an ImageView
 * zoomable. The image is fitted to the view (as FIT_CENTER) and then zoomed between the minimum
 * (1) and maximum scale by pinching or double taps (minimum, medium, maximum in turn) and panned
 * by dragging, never leaving a gap at an edge it can fill. A single tap goes to the view-tap
 * listener and to the view's click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener
{
    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;
    private OnMatrixChangedListener matrixChangeListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView)
    {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        this.scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float scale = getScale();
                float target = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        this.gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (viewTapListener != null)
                {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                PhotoViewAttacher.this.imageView.performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                float scale = getScale();
                float target = scale < midScale ? midScale : (scale < maxScale ? maxScale : minScale);
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        this.update();
    }

    public void setMaximumScale(float maximumScale)
    {
        this.maxScale = maximumScale;
    }

    public void setMediumScale(float mediumScale)
    {
        this.midScale = mediumScale;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener)
    {
        this.matrixChangeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener)
    {
        this.viewTapListener = listener;
    }

    /**
     * The zoom relative to the fitted image, 1 when not zoomed.
     */
    public float getScale()
    {
        this.suppMatrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Where the image is drawn in the view, or null without an image. Like the real one, it is the
     * same rectangle object on each call, filled anew.
     */
    public RectF getDisplayRect()
    {
        Drawable drawable = this.imageView.getDrawable();
        if (drawable == null)
        {
            return null;
        }
        this.displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.getDrawMatrix().mapRect(this.displayRect);
        return this.displayRect;
    }

    /**
     * Fits the current image to the view again and drops the zoom and pan.
     */
    public void update()
    {
        Drawable drawable = this.imageView.getDrawable();
        float viewWidth = this.imageView.getWidth() - this.imageView.getPaddingLeft() - this.imageView.getPaddingRight();
        float viewHeight = this.imageView.getHeight() - this.imageView.getPaddingTop() - this.imageView.getPaddingBottom();
        this.baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0)
        {
            this.baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        this.suppMatrix.reset();
        this.checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        this.scaleGestureDetector.onTouchEvent(event);
        if (!this.scaleGestureDetector.isInProgress())
        {
            this.gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
        {
            this.update();
        }
    }

    private Matrix getDrawMatrix()
    {
        this.drawMatrix.set(this.baseMatrix);
        this.drawMatrix.postConcat(this.suppMatrix);
        return this.drawMatrix;
    }

    /**
     * Centres the image along an axis where it is smaller than the view, and otherwise closes any
     * gap at an edge; then shows the matrix and tells the listener.
     */
    private void checkAndDisplayMatrix()
    {
        RectF rect = this.getDisplayRect();
        if (rect == null)
        {
            return;
        }
        float viewWidth = this.imageView.getWidth() - this.imageView.getPaddingLeft() - this.imageView.getPaddingRight();
        float viewHeight = this.imageView.getHeight() - this.imageView.getPaddingTop() - this.imageView.getPaddingBottom();
        this.suppMatrix.postTranslate(shift(rect.left, rect.right, viewWidth), shift(rect.top, rect.bottom, viewHeight));

        this.imageView.setImageMatrix(this.getDrawMatrix());
        if (this.matrixChangeListener != null)
        {
            this.matrixChangeListener.onMatrixChanged(this.getDisplayRect());
        }
    }

    private static float shift(float start, float end, float viewSize)
    {
        if (end - start <= viewSize)
        {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0)
        {
            return -start;
        }
        if (end < viewSize)
        {
            return viewSize - end;
        }
        return 0;
    }
}
