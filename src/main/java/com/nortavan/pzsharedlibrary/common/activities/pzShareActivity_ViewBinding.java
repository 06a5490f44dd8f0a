/*
 * Connects pzShareActivity's edit text, load overlay and title fields to the views with ids edit,
 * custom and title inside the given source view. Each lookup is optional, so a missing view leaves
 * its field null, which pzShareActivity checks before each use. unbind sets all three fields back
 * to null.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class pzShareActivity_ViewBinding implements Unbinder {
  private pzShareActivity target;

  public pzShareActivity_ViewBinding(pzShareActivity target, View source) {
    this.target = target;

    target.mEditText = Utils.findOptionalViewAsType(source, android.R.id.edit, "field 'mEditText'", EditText.class);
    target.mLoadOverlay = Utils.findOptionalViewAsType(source, android.R.id.custom, "field 'mLoadOverlay'", RelativeLayout.class);
    target.mViewTitleTextView = Utils.findOptionalViewAsType(source, android.R.id.title, "field 'mViewTitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    pzShareActivity target = this.target;
    // Clearing target on the first unbind makes any second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mLoadOverlay = null;
    target.mViewTitleTextView = null;
  }
}
