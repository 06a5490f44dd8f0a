/*
 * Adds no behavior to ViewPager; both constructors pass straight through, and the AttributeSet one
 * lets XML layouts inflate it.
 */
package com.nortavan.pzsharedlibrary.common.extended;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager handed to a pzFragment through setViewPager.
 */
public class PzViewPager extends ViewPager
{
    public PzViewPager(Context context)
    {
        super(context);
    }

    public PzViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
