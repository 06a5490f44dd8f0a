/*
 * Binds pzMapFragment's annotated fields and click handlers to the inflated views. The constructor
 * looks up and casts the two buttons and the legend image, and it gives each button a debouncing
 * listener that calls showUserLocation or showLegend. unbind clears all of this.
 */
package com.nortavan.airforce.floorplan;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nortavan.airforce.R;

public class pzMapFragment_ViewBinding implements Unbinder {
  private pzMapFragment target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View locationButtonView;

  private View legendButtonView;

  public pzMapFragment_ViewBinding(final pzMapFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and the text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.map_location_button, "field 'mLocationBtn' and method 'showUserLocation'");
    target.mLocationBtn = Utils.castView(view, R.id.map_location_button, "field 'mLocationBtn'", ImageButton.class);
    locationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showUserLocation(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.map_legend_button, "field 'mLegendBtn' and method 'showLegend'");
    target.mLegendBtn = Utils.castView(view, R.id.map_legend_button, "field 'mLegendBtn'", Button.class);
    legendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showLegend(clickedView);
      }
    });
    target.mLegendImage = Utils.findRequiredViewAsType(source, R.id.map_legend_imageview, "field 'mLegendImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    pzMapFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocationBtn = null;
    target.mLegendBtn = null;
    target.mLegendImage = null;

    locationButtonView.setOnClickListener(null);
    locationButtonView = null;
    legendButtonView.setOnClickListener(null);
    legendButtonView = null;
  }
}
