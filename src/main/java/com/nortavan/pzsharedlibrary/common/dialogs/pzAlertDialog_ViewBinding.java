/*
 * Wires pzAlertDialog's views and click handlers. title and text1 must exist, while button1 and
 * button2 are optional and get listeners only when found. unbind nulls every bound field and
 * removes the click listeners, and a second unbind throws.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class pzAlertDialog_ViewBinding implements Unbinder {
  private pzAlertDialog target;

  /**
   * Kept so unbind can remove the listener set on it.
   */
  private View cancelView;

  private View destructiveView;

  public pzAlertDialog_ViewBinding(pzAlertDialog target, View source) {
    this.target = target;

    target.alertTitleView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'alertTitleView'", TextView.class);
    target.alertTextView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'alertTextView'", TextView.class);
    View view;
    view = source.findViewById(android.R.id.button1);
    // castView accepts a missing view, leaving cancelButton null.
    target.cancelButton = Utils.castView(view, android.R.id.button1, "field 'cancelButton'", Button.class);
    if (view != null) {
      cancelView = view;
      // ButterKnife's debouncing listener drops taps that arrive while an earlier tap is still
      // pending, so a double tap doesn't run onCancelClick twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onCancelClick(clicked);
        }
      });
    }
    view = source.findViewById(android.R.id.button2);
    target.destructiveButton = Utils.castView(view, android.R.id.button2, "field 'destructiveButton'", Button.class);
    if (view != null) {
      destructiveView = view;
      // Same debouncing for the destructive handler.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onDestructiveClick(clicked);
        }
      });
    }
  }

  @Override
  public void unbind() {
    pzAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertTitleView = null;
    target.alertTextView = null;
    target.cancelButton = null;
    target.destructiveButton = null;

    if (cancelView != null) {
      cancelView.setOnClickListener(null);
      cancelView = null;
    }
    if (destructiveView != null) {
      destructiveView.setOnClickListener(null);
      destructiveView = null;
    }
  }
}
