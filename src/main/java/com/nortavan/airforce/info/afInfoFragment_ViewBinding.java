/*
 * Sets afInfoFragment's background ImageView from a view tree and clears it on unbind.
 * Construction fails if the view is missing or not an ImageView, and a second unbind throws
 * IllegalStateException.
 */
package com.nortavan.airforce.info;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class afInfoFragment_ViewBinding implements Unbinder {
  private afInfoFragment target;

  public afInfoFragment_ViewBinding(afInfoFragment target, View source) {
    this.target = target;

    target.mBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.list_backgound_image, "field 'mBackgroundImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    afInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundImageView = null;
  }
}
