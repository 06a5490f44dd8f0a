/*
 * Binds afAreaFragment's mScrollGroup to the area_item_container view of an inflated layout and
 * clears it again on unbind. The target reference is set to null on the first unbind, so a second
 * call throws IllegalStateException.
 */
package com.nortavan.airforce.lineup;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class afAreaFragment_ViewBinding implements Unbinder {
  private afAreaFragment target;

  public afAreaFragment_ViewBinding(afAreaFragment target, View source) {
    this.target = target;

    target.mScrollGroup = Utils.findRequiredViewAsType(source, R.id.area_item_container, "field 'mScrollGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    afAreaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollGroup = null;
  }
}
