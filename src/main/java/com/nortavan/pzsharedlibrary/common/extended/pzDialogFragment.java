/*
 * A support DialogFragment that stores a parent Fragment and a FragmentManager handed in through
 * its setters and returns them unchanged from its getters. Nothing here sets either one, so both
 * getters return null until a caller sets them.
 */
package com.nortavan.pzsharedlibrary.common.extended;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class pzDialogFragment extends DialogFragment {

    private Fragment mParentFragment;
    private FragmentManager mParentFragmentManager;

    public Fragment getRealParentFragment() {
        return mParentFragment;
    }

    public FragmentManager getRealParentFragmentManager() {
        return mParentFragmentManager;
    }

    public void setParentFragment(final Fragment fragment) {
        this.mParentFragment = fragment;
    }

    public void setParentFragmentManager(final FragmentManager fragmentManager) {
        this.mParentFragmentManager = fragmentManager;
    }
}
