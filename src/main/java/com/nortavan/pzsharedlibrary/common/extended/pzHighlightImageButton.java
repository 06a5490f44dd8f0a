/*
 * An image button that tints its drawable and background with a colour filter while pressed and
 * clears the filter on release or cancel. The tint colour and Porter-Duff mode start at the field
 * defaults, and readAttributes, called from the constructor, may override them from styled
 * attributes. In a layout editor, an attribute can preview the highlighted state through
 * applyHighlight.
 */
package com.nortavan.pzsharedlibrary.common.extended;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.nortavan.pzsharedlibrary.common.ResourceIds;

public class pzHighlightImageButton extends AppCompatImageButton
{
    private int tintColor = Color.parseColor("#40000000");
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;

    /**
     * Passes null attributes, so the tint values come only from the theme's image-button style or
     * the field defaults.
     */
    public pzHighlightImageButton(Context context)
    {
        this(context, null);
    }

    public pzHighlightImageButton(Context context, AttributeSet attrs)
    {
        // The same default style attribute is used for the view and for reading the highlight
        // attributes, so a theme style can supply both.
        super(context, attrs, android.support.v7.appcompat.R.attr.imageButtonStyle);

        readAttributes(context, attrs, android.support.v7.appcompat.R.attr.imageButtonStyle);
    }

    /**
     * Sets or clears the filter on the drawable and the background, skipping either one that is
     * null; an exception from the background filter is swallowed.
     */
    private void applyHighlight(boolean status)
    {
        if (getDrawable() != null)
        {
            if(status)
            {
                getDrawable().setColorFilter(tintColor, tintMode);
            }
            else
            {
                getDrawable().clearColorFilter();
            }

            invalidate();
        }

        if (getBackground() != null)
        {
            try
            {
                if(status)
                {
                    getBackground().setColorFilter(tintColor, tintMode);
                }
                else
                {
                    getBackground().clearColorFilter();
                }
            }
            catch (Exception e){}

            invalidate();
        }
    }

    /**
     * Reads the tint colour, keeping the current value if the attribute is absent. Any exception
     * is printed, and the values read so far are kept.
     */
    public void readAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        try
        {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.pzHighlightImageButton
                    , defStyleAttr, 0);

            if (styledAttributes != null)
            {
                int highlightTintColor = ResourceIds.Styleable.pzHighlightImageButton_ib_highlightTintColor;
                tintColor = styledAttributes.getColor(highlightTintColor, tintColor);

                int highlightTintMode = ResourceIds.Styleable.pzHighlightImageButton_ib_highlightTintMode;
                // Maps stored values 1 to 4 to SRC, SRC_IN, SRC_OUT and SRC_OVER; for example, 2
                // gives SRC_IN. Any other value, including the absent default of 0, gives
                // SRC_ATOP.
                switch (styledAttributes.getInt(highlightTintMode, 0))
                {
                    case 1:
                        tintMode = PorterDuff.Mode.SRC;
                        break;
                    case 2:
                        tintMode = PorterDuff.Mode.SRC_IN;
                        break;
                    case 3:
                        tintMode = PorterDuff.Mode.SRC_OUT;
                        break;
                    case 4:
                        tintMode = PorterDuff.Mode.SRC_OVER;
                        break;
                    default:
                        tintMode = PorterDuff.Mode.SRC_ATOP;
                        break;
                }

                // The preview runs only inside a layout editor, never on a device.
                if (isInEditMode())
                {
                    /**
                     *  Preview the current highlight mode during editing mode of the attached layout
                     */
                    int enabledPreview = ResourceIds.Styleable.pzHighlightImageButton_ib_highlightPreview;
                    boolean highlightOnEdit = styledAttributes.getBoolean(enabledPreview, false);

                    applyHighlight(highlightOnEdit);
                }

                // The TypedArray is recycled only after every attribute has been read from it.
                styledAttributes.recycle();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled button neither tints nor passes the event to the superclass, so it also
        // produces no click.
        if (!(this.isEnabled())) return false;

        int actionMasked = event.getAction();
        switch (actionMasked)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_BUTTON_PRESS:
                // The drawable and the background are tried separately, so an exception from one,
                // such as a null drawable, still lets the other be tinted.
                try
                {
                    this.getDrawable().setColorFilter(tintColor, tintMode);
                }
                catch (Exception e){}
                try
                {
                    this.getBackground().setColorFilter(tintColor, tintMode);
                }
                catch (Exception e){}

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                try
                {
                    this.getDrawable().clearColorFilter();
                }
                catch (Exception e){}
                try
                {
                    this.getBackground().clearColorFilter();
                }
                catch (Exception e){}
                break;
        }

        // Redraws so the change in the filter shows, then lets the superclass handle click and
        // state processing.
        invalidate();
        return super.onTouchEvent(event);
    }
}
