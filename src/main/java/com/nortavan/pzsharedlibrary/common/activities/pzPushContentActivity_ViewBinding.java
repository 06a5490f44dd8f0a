/*
 * Connects pzPushContentActivity's mNoticeDesc field to the text1 view inside the given source
 * view, and sets it back to null on unbind. The lookup is optional, so a layout without that view
 * leaves the field null instead of failing.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class pzPushContentActivity_ViewBinding implements Unbinder {
  private pzPushContentActivity target;

  public pzPushContentActivity_ViewBinding(pzPushContentActivity target, View source) {
    this.target = target;

    target.mNoticeDesc = Utils.findOptionalViewAsType(source, android.R.id.text1, "field 'mNoticeDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    pzPushContentActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoticeDesc = null;
  }
}
