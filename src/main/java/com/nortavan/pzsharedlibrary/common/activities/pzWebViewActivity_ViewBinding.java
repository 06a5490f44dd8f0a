/*
 * Connects the activity's view fields to the inflated layout and wires each button's click to the
 * matching activity method through debouncing listeners. Back, forward, progress and WebView are
 * required lookups, which fail when the view is absent. Refresh and close are optional and get a
 * listener only when found. unbind reverses this once, clearing the activity's fields and every
 * listener it set.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class pzWebViewActivity_ViewBinding implements Unbinder {
  private pzWebViewActivity target;

  private View backButtonView;
  private View forwardButtonView;
  private View refreshButtonView;

  private View closeButtonView;

  public pzWebViewActivity_ViewBinding(final pzWebViewActivity target, View source) {
    this.target = target;

    View view;
    // The description text names the field and method and appears only in the error raised when
    // the view is missing.
    view = Utils.findRequiredView(source, android.R.id.button2, "field 'mBackButton' and method 'onNavigationClick'");
    target.mBackButton = Utils.castView(view, android.R.id.button2, "field 'mBackButton'", ImageButton.class);
    backButtonView = view;
    // Back and forward share one handler, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationClick(p0);
      }
    });
    view = Utils.findRequiredView(source, android.R.id.button1, "field 'mForwardButton' and method 'onNavigationClick'");
    target.mForwardButton = Utils.castView(view, android.R.id.button1, "field 'mForwardButton'", ImageButton.class);
    forwardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationClick(p0);
      }
    });

    // The refresh and close buttons are optional in the layout
    view = source.findViewById(android.R.id.button3);
    target.mRefreshButton = Utils.castView(view, android.R.id.button3, "field 'mRefreshButton'", ImageButton.class);

    // When the layout has no refresh view, refreshButtonView stays null and unbind skips it.
    if (view != null) {
      refreshButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onRefreshClick(p0);
        }
      });
    }
    // The cast type must match the view declared in the layout.
    target.mProgressBar = Utils.findRequiredViewAsType(source, android.R.id.progress, "field 'mProgressBar'", b.a.a.a.a.class);
    target.mWebView = Utils.findRequiredViewAsType(source, android.R.id.tabcontent, "field 'mWebView'", WebView.class);
    view = source.findViewById(android.R.id.closeButton);
    // Stored as a plain View, so any view type can serve as the close control.
    target.mCloseButton = view;
    if (view != null) {
      closeButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCloseClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    pzWebViewActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a second unbind reaches the check above.
    this.target = null;

    target.mBackButton = null;
    target.mForwardButton = null;
    target.mRefreshButton = null;
    target.mProgressBar = null;
    target.mWebView = null;
    target.mCloseButton = null;

    // Back and forward views come from required lookups, so they are set whenever the constructor
    // finished.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    forwardButtonView.setOnClickListener(null);
    forwardButtonView = null;
    if (refreshButtonView != null) {
      refreshButtonView.setOnClickListener(null);
      refreshButtonView = null;
    }
    if (closeButtonView != null) {
      closeButtonView.setOnClickListener(null);
      closeButtonView = null;
    }
  }
}
