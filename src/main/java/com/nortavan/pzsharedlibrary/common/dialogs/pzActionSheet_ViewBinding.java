/*
 * Binds pzActionSheet's mListView to android:id/list in the inflated view and throws if it is
 * missing. unbind clears the field, and a second unbind throws.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class pzActionSheet_ViewBinding implements Unbinder {
  private pzActionSheet target;

  public pzActionSheet_ViewBinding(pzActionSheet target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    pzActionSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
