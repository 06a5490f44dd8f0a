/*
 * Binds afArtistFragment's mNoticeText to the list_view_notice TextView of an inflated layout and
 * clears it again on unbind. The target is set to null on the first unbind, so calling unbind
 * twice throws IllegalStateException.
 */
package com.nortavan.airforce.lineup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class afArtistFragment_ViewBinding implements Unbinder {
  private afArtistFragment target;

  public afArtistFragment_ViewBinding(afArtistFragment target, View source) {
    this.target = target;

    target.mNoticeText = Utils.findRequiredViewAsType(source, R.id.list_view_notice, "field 'mNoticeText'", TextView.class);
  }

  @Override
  public void unbind() {
    afArtistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoticeText = null;
  }
}
