/*
 * Binds pzPermissionActivity's two view fields from a source view with ButterKnife's required
 * lookup, which throws if a view is missing or has the wrong type. unbind clears both fields, and
 * a second unbind throws IllegalStateException.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class pzPermissionActivity_ViewBinding implements Unbinder
{
    private pzPermissionActivity target;

    public pzPermissionActivity_ViewBinding(pzPermissionActivity target, View source)
    {
        this.target = target;

        target.mPermissionLayout = Utils.findRequiredViewAsType(source, android.R.id.summary, "field 'mPermissionLayout'", LinearLayout.class);
        target.mBeaconSwitch = Utils.findRequiredViewAsType(source, android.R.id.button2, "field 'mBeaconSwitch'", Switch.class);
    }

    @Override
    public void unbind()
    {
        pzPermissionActivity target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing target first makes a repeat unbind fail the null check above.
        this.target = null;

        target.mPermissionLayout = null;
        target.mBeaconSwitch = null;
    }
}
