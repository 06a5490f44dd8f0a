/*
 * Fills the four countdown fields of an afHomeFragment from a view tree and later clears them. The
 * constructor fails if any required TextView is missing or of another type. unbind nulls the
 * fields so the fragment holds no views, and a second unbind throws IllegalStateException.
 */
package com.nortavan.airforce.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class afHomeFragment_ViewBinding implements Unbinder {
  private afHomeFragment target;

  public afHomeFragment_ViewBinding(afHomeFragment target, View source) {
    this.target = target;

    target.mCountdownDay1 = Utils.findRequiredViewAsType(source, R.id.cd_day_1, "field 'mCountdownDay1'", TextView.class);
    target.mCountdownHour1 = Utils.findRequiredViewAsType(source, R.id.cd_hour_1, "field 'mCountdownHour1'", TextView.class);
    target.mCountdownMins1 = Utils.findRequiredViewAsType(source, R.id.cd_mins_1, "field 'mCountdownMins1'", TextView.class);
    target.mCountdownSecs1 = Utils.findRequiredViewAsType(source, R.id.cd_secs_1, "field 'mCountdownSecs1'", TextView.class);
  }

  @Override
  public void unbind() {
    afHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCountdownDay1 = null;
    target.mCountdownHour1 = null;
    target.mCountdownMins1 = null;
    target.mCountdownSecs1 = null;
  }
}
