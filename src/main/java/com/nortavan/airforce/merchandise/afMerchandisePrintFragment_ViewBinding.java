/*
 * Binds afMerchandisePrintFragment's wishlist container and total label to views in the given
 * source view, and sets both fields back to null on unbind.
 */
package com.nortavan.airforce.merchandise;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class afMerchandisePrintFragment_ViewBinding implements Unbinder {
    private afMerchandisePrintFragment target;

    public afMerchandisePrintFragment_ViewBinding(afMerchandisePrintFragment target,
                                                  View source) {
        this.target = target;
        // Both lookups are required and throw if the id is missing or has a different view type.
        target.mWishlistContainer = Utils.findRequiredViewAsType(source,
                R.id.wishlist_container, "field 'mWishlistContainer'", LinearLayout.class);
        target.mWishListTotalTextView = Utils.findRequiredViewAsType(source,
                R.id.wishlist_total, "field 'mWishListTotalTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        afMerchandisePrintFragment target = this.target;
        // A second unbind call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWishlistContainer = null;
        target.mWishListTotalTextView = null;
    }
}
