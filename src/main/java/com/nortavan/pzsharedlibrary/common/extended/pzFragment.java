/*
 * A support Fragment that stores a parent Fragment, its FragmentManager and a PzViewPager supplied
 * by the caller, and returns each one as it was set, or null if it was never set. setupListView
 * does nothing in this class.
 */
package com.nortavan.pzsharedlibrary.common.extended;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class pzFragment extends Fragment
{
    private Fragment        mParentFragment;
    private FragmentManager mParentFragmentManager;
    /**
     * Only setViewPager assigns this field; getViewPager returns it as it was set.
     */
    private PzViewPager      mViewPager;


    //<editor-fold defaultstate="collapsed" desc="View utilities">
    public Fragment getRealParentFragment()
    {
        return this.mParentFragment;
    }
    public FragmentManager getRealParentFragmentManager()
    {
        return mParentFragmentManager;
    }
    public PzViewPager getViewPager() { return this.mViewPager; }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Setup utilities">
    public void setParentFragment(final Fragment fragment)
    {
        this.mParentFragment = fragment;
    }

    public void setParentFragmentManager(final FragmentManager fragmentManager)
    {
        this.mParentFragmentManager = fragmentManager;
    }

    public void setViewPager(final PzViewPager viewPager) { this.mViewPager = viewPager; }
    //</editor-fold>

    public void setupListView() {}
}
