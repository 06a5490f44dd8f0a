package com.nortavan.airforce.photobooth;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

/**
 * Sets mView and mEditContainerParent from the activity's window. The buttons of
 * activity_sye_edit call the activity's public (View) methods through android:onClick, so no
 * click listener is bound here.
 */
public class pzSYEActivity_ViewBinding implements Unbinder {
  private pzSYEActivity target;

  public pzSYEActivity_ViewBinding(pzSYEActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public pzSYEActivity_ViewBinding(pzSYEActivity target, View source) {
    this.target = target;

    target.mView = Utils.findRequiredViewAsType(source, R.id.mView, "field 'mView'", RelativeLayout.class);
    target.mEditContainerParent = Utils.findRequiredViewAsType(source, R.id.mEditContainerParent, "field 'mEditContainerParent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    pzSYEActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mView = null;
    target.mEditContainerParent = null;
  }
}
