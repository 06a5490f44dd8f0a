/*
 * Binds afMerchandiseFragment's grid and wishlist button to views in the given source view, and
 * routes wishlist clicks to onWishlistClick. unbind clears these references and the click
 * listener.
 */
package com.nortavan.airforce.merchandise;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class afMerchandiseFragment_ViewBinding implements Unbinder {
    private afMerchandiseFragment target;
    private View viewWishlistButton;

    /**
     * Both lookups are required, so construction throws if either id is missing or has the wrong
     * view type.
     */
    public afMerchandiseFragment_ViewBinding(final afMerchandiseFragment target, View source) {
        this.target = target;
        target.mGridView = Utils.findRequiredViewAsType(source,
                R.id.merch_grid, "field 'mGridView'", GridView.class);
        View wishlistButton = Utils.findRequiredView(source, R.id.wishlist_btn,
                "field 'mPrintButton' and method 'onWishlistClick'");
        target.mPrintButton = Utils.castView(
                wishlistButton,
                R.id.wishlist_btn, "field 'mPrintButton'", FloatingActionButton.class);

        viewWishlistButton = wishlistButton;
        // The debouncing listener ignores extra taps that arrive before the first one is handled,
        // so one burst of taps opens the wishlist once.
        viewWishlistButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onWishlistClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        afMerchandiseFragment target = this.target;
        // A second unbind call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGridView = null;
        target.mPrintButton = null;

        // Clearing the listener drops the anonymous class's reference to the fragment.
        viewWishlistButton.setOnClickListener(null);
        viewWishlistButton = null;
    }
}
