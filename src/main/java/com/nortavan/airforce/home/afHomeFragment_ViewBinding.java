package com.nortavan.airforce.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

/**
 * Fills the four countdown TextViews of afHomeFragment from the inflated view.
 */
public class afHomeFragment_ViewBinding implements Unbinder {
  private afHomeFragment target;

  public afHomeFragment_ViewBinding(afHomeFragment target, View source) {
    this.target = target;

    // Resource ids and field names must match the @BindView annotations in afHomeFragment.
    target.mCountdownDay1 = Utils.b(source, R.id.cd_day_1, "field 'mCountdownDay1'", TextView.class);
    target.mCountdownHour1 = Utils.b(source, R.id.cd_hour_1, "field 'mCountdownHour1'", TextView.class);
    target.mCountdownMins1 = Utils.b(source, R.id.cd_mins_1, "field 'mCountdownMins1'", TextView.class);
    target.mCountdownSecs1 = Utils.b(source, R.id.cd_secs_1, "field 'mCountdownSecs1'", TextView.class);
  }
}
