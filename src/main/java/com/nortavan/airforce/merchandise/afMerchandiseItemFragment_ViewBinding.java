/*
 * Binds the item fragment's pager, indicator holder and text views to the given source view, and
 * wires the wishlist and add buttons to their click methods. The wishlist button is looked up
 * without the required check, while the add button must exist.
 */
package com.nortavan.airforce.merchandise;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class afMerchandiseItemFragment_ViewBinding implements Unbinder {
    private afMerchandiseItemFragment target;
    private View viewWishlistButton;
    private View viewAddButton;

    public afMerchandiseItemFragment_ViewBinding(final afMerchandiseItemFragment target,
                                                 View source) {
        // Each required lookup throws if its id is missing or has a different view type.
        this.target = target;
        target.mImagePager = Utils.findRequiredViewAsType(source,
                R.id.merch_image_pager, "field 'mImagePager'", ViewPager.class);
        target.mPageIndicatorHolder = Utils.findRequiredViewAsType(source,
                R.id.merch_page_indicator, "field 'mPageIndicatorHolder'", LinearLayout.class);
        target.mTitleTextView = Utils.findRequiredViewAsType(source,
                R.id.merch_title, "field 'mTitleTextView'", TextView.class);
        target.mDescriptionTextView = Utils.findRequiredViewAsType(source,
                R.id.merch_description, "field 'mDescriptionTextView'", TextView.class);
        target.mPriceTextView = Utils.findRequiredViewAsType(source,
                R.id.merch_price, "field 'mPriceTextView'", TextView.class);

        // A plain findViewById returns null when this layout has no wishlist button, and the null
        // check below then skips the click wiring.
        View wishlistButton = source.findViewById(R.id.wishlist_btn);
        target.mPrintButton = Utils.castView(
                wishlistButton, R.id.wishlist_btn, "field 'mPrintButton'", FloatingActionButton.class);

        // The wishlist button is optional in this layout
        if (wishlistButton != null) {
            viewWishlistButton = wishlistButton;
            viewWishlistButton.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onWishlistClick(view);
                }
            });
        }

        // The add button is required but has no field, so only its click is wired to
        // onAddItemClick.
        viewAddButton = Utils.findRequiredView(source, R.id.merch_add_button,
                "method 'onAddItemClick'");
        // The debouncing listener ignores extra taps that arrive before the first is handled, so a
        // quick double tap opens a single dialog.
        viewAddButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onAddItemClick(view);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
