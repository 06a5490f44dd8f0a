/*
 * Shows one web page in a WebView. The layout, the URL, the status bar colour and the error texts
 * all come from intent extras. onCreate reads the extras, inflates the layout and lets ButterKnife
 * bind views and click handlers, then calls setupViews for any view the binding left empty. Back
 * and forward clicks go through onNavigationClick, which picks the action by view id. A page loads
 * only when a network connection is reported and a URL was given, while the status bar is tinted
 * either way.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import b.a.a.a.a;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.WebViewHelper;

public class pzWebViewActivity extends pzBaseActivity {
    @BindView(android.R.id.closeButton)
    View mCloseButton;
    @BindView(android.R.id.button2)
    ImageButton mBackButton;
    @BindView(android.R.id.button1)
    ImageButton mForwardButton;
    @BindView(android.R.id.tabcontent)
    WebView mWebView;
    @BindView(android.R.id.progress)
    a mProgressBar;
    @BindView(android.R.id.button3)
    ImageButton mRefreshButton;


    private String urlToOpen;

    /**
     * Zero means no layout was supplied, and onCreate rejects that before inflating anything.
     */
    private int layoutResource;
    /**
     * Kept when the intent has no extras or no colour extra.
     */
    private int statusBarColor = android.R.color.black;
    private String generalErrorMessage;
    private String sslErrorMessage;

    // Looks up any views the binding did not provide and wires their click handlers
    private void setupViews() {
        if(mWebView == null) mWebView = ButterKnife.findById(this, android.R.id.tabcontent);
        if(mProgressBar == null) mProgressBar = ButterKnife.findById(this, android.R.id.progress);
        if(mBackButton == null) {
            mBackButton = ButterKnife.findById(this, android.R.id.button2);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
        }
        if(mForwardButton == null) {
            mForwardButton = ButterKnife.findById(this, android.R.id.button1);
            mForwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
        }

        if(mRefreshButton == null) {
            mRefreshButton = ButterKnife.findById(this, android.R.id.button3);
            if(mRefreshButton != null) {
                mRefreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefreshClick(v);
                    }
                });
            }
        }
    }

    @OnClick
    public void onNavigationClick(View v) {
        // Only the forward (button1) and back (button2) ids act; any other view id falls through
        // and does nothing.
        switch(v.getId()) {
            case android.R.id.button1:
                mWebView.goForward();
                break;
            case android.R.id.button2:
                mWebView.goBack();
                break;
        }
    }

    @OnClick
    @Optional
    public void onCloseClick(View v) {
        // Wired only when the layout contains the optional close view.
        this.finish();
    }

    @OnClick
    @Optional
    public void onRefreshClick(View v) {
        mWebView.reload();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // With no extras every field keeps its default, so layoutResource stays 0 and the check
       // below throws.
       if(getIntent().getExtras() != null) {
           layoutResource = getIntent().getExtras().getInt("pzWebViewLayoutResource", 0);
           generalErrorMessage = getIntent().getExtras().getString("pzWebViewGeneralError");
           sslErrorMessage = getIntent().getExtras().getString("pzWebViewSSLError");

           urlToOpen = getIntent().getExtras().getString("pzWebViewUrlToOpen");
           statusBarColor = getIntent().getExtras().getInt("pzWebViewStatusBarColor", android.R.color.black);
       }

        if(layoutResource == 0)
            throw new NullPointerException("Layout resource not set, please make sure LAYOUT_RESOURCE has been added to your intent extras");

        setContentView(layoutResource);
        // Binding must follow setContentView because the views are looked up in the layout just
        // inflated.
        ButterKnife.bind(this);

        // The toolbar is optional; when present its title is blanked before it becomes the action
        // bar.
        Toolbar toolbar = (Toolbar)ButterKnife.findById(this, android.R.id.widget_frame);
        if(toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        // Runs after binding so it only fills in fields the binding left null.
        setupViews();

        // Without a connection or a URL the WebView is left unconfigured and empty.
        if(CommonUtils.isNetworkConnected(this) && urlToOpen != null) {

            // The client receives the root content view, the progress field, both navigation
            // buttons and the two error texts taken from the extras.
            WebViewHelper.LoadingWebViewClient loadingWebViewClient = new WebViewHelper.LoadingWebViewClient(this, findViewById(android.R.id.content), mProgressBar, mBackButton, mForwardButton, generalErrorMessage, sslErrorMessage);

            if(mWebView != null) {
                mWebView.setWebViewClient(loadingWebViewClient);
                mWebView.setWebChromeClient(new WebViewHelper.ChromeClient());
                // Before loading, JavaScript is turned on but scripts may not open windows on
                // their own. Content access, file access, cross access from file URLs and media
                // playback without a user gesture are all turned off.
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                mWebView.getSettings().setAllowContentAccess(false);
                mWebView.getSettings().setAllowFileAccess(false);
                mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);

                mWebView.loadUrl(urlToOpen);
            }
        }

        // Applied whether or not a page was loaded.
        tintStatusBar(statusBarColor);

    }
}
