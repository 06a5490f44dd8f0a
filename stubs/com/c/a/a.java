package com.c.a;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for a ViewPager page indicator library (shortened name com.c.a.a, not served here):
 * puts one dot per pager page into the given LinearLayout, the dot of the current page showing the
 * selected drawable and the others the unselected one. With hiding on, the dots are hidden while
 * the pager has fewer than two pages.
 */
public class a implements ViewPager.OnPageChangeListener
{
    private LinearLayout holder;
    private int selectedDrawable;
    private int unselectedDrawable;

    /**
     * Fills the holder with the dots of the pager's current adapter and follows the pager from
     * then on.
     */
    public a a(Context context, ViewPager pager, LinearLayout holder, int selectedDrawable, int unselectedDrawable)
    {
        this.holder = holder;
        this.selectedDrawable = selectedDrawable;
        this.unselectedDrawable = unselectedDrawable;

        holder.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int pages = adapter == null ? 0 : adapter.getCount();
        int margin = Math.round(4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages; i++)
        {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            holder.addView(dot, params);
        }
        this.onPageSelected(pager.getCurrentItem());
        pager.addOnPageChangeListener(this);
        return this;
    }

    /**
     * Sets whether the indicator hides itself when there is only one page (or none).
     */
    public void a(boolean autoHide)
    {
        this.holder.setVisibility(autoHide && this.holder.getChildCount() < 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageSelected(int position)
    {
        for (int i = 0; i < this.holder.getChildCount(); i++)
        {
            ((ImageView) this.holder.getChildAt(i)).setImageResource(i == position ? this.selectedDrawable : this.unselectedDrawable);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
