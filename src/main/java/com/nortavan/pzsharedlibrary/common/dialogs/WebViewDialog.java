/*
 * Shows a web page in a full-screen dialog with back, forward and reload buttons, a title, a
 * progress bar and pull-to-refresh. Every constructor ends in the full one, which fills colors,
 * background, typeface and messages. setUrl must run before the first show, because onCreate finds
 * the views by framework ids, picks a WebViewClient and loads the URL. onCreate then wires the
 * buttons and styling. show resizes the window to the display once it exists. The inner
 * NavigationWebViewClient is the client chosen when no activity is available, and it updates
 * buttons, progress, spinner and title as pages load.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.WebViewHelper;

public class WebViewDialog extends Dialog implements SwipeRefreshLayout.OnRefreshListener {
    private Integer layoutId;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton forwardButton;
    private ImageButton backButton;
    private WebView webView;
    private ImageButton reloadButton;
    private Typeface titleTypeface;
    /**
     * Accepts a Drawable or an Integer color. The full constructor assigns this field on every
     * path, so a null argument replaces the black default and onCreate then keeps the layout's own
     * background.
     */
    private Object background = Color.BLACK;
    /**
     * Applied to the title text and as a color filter on the back and forward buttons.
     */
    private int tintColor = Color.WHITE;
    /**
     * Pull-to-refresh spinner colors; the full constructor keeps these defaults when given null.
     */
    private int refreshColorPrimary = Color.GREEN;
    private int refreshColorSecondary = Color.RED;
    private Context context;
    private String url;
    /**
     * When set, replaces the client onCreate would otherwise choose.
     */
    private WebViewClient webViewClient;
    private String loadingMessage;
    private String errorMessage;


    /**
     * Keeps the default refresh colors, tint and typeface.
     */
    public WebViewDialog(Context context, Integer theme, Integer layoutId) {
        this(context, theme, layoutId, null, null);
        this.context = context;
        this.layoutId = layoutId;
    }

    public WebViewDialog(Context context, Integer theme, Integer layoutId, Integer refreshColorPrimary, Integer refreshColorSecondary) {
        this(context, theme, layoutId, refreshColorPrimary, refreshColorSecondary, null);
    }

    /**
     * The trailing null can only match the Typeface overload, since an int tint parameter cannot
     * take null.
     */
    public WebViewDialog(Context context, Integer theme, Integer layoutId, Integer refreshColorPrimary, Integer refreshColorSecondary, Object background) {
        this(context,
                theme,
                layoutId,
                refreshColorPrimary,
                refreshColorSecondary,
                background,
                null
        );
    }

    public WebViewDialog(Context context, Integer theme,
                         Integer layoutId, Integer refreshColorPrimary,
                         Integer refreshColorSecondary,
                         Object background,
                         int tintColor) {
        // Passing the int tint with two nulls resolves to the overload taking loading and error
        // messages.
        this(context,
                theme,
                layoutId,
                refreshColorPrimary,
                refreshColorSecondary,
                background,
                tintColor,
                null,
                null
        );

    }

    public WebViewDialog(Context context,
                         Integer theme,
                         Integer layoutId,
                         Integer refreshColorPrimary,
                         Integer refreshColorSecondary,
                         Object background,
                         int tintColor,
                         String loadingMessage,
                         String errorMessage) {
        // Boxing tintColor selects the full constructor's Integer tint parameter; the typeface
        // stays null.
        this(context, theme, layoutId, refreshColorPrimary, refreshColorSecondary, background, (Integer) tintColor, null, loadingMessage, errorMessage);
    }

    public WebViewDialog(Context context, Integer theme, Integer layoutId, Integer refreshColorPrimary, Integer refreshColorSecondary, Object background, Typeface titleTypeface) {
        this(context,
                theme,
                layoutId,
                refreshColorPrimary,
                refreshColorSecondary,
                background,
                titleTypeface,
                null,
                null
        );
    }

    public WebViewDialog(Context context,
                         Integer theme,
                         Integer layoutId,
                         Integer refreshColorPrimary,
                         Integer refreshColorSecondary,
                         Object background,
                         Typeface titleTypeface,
                         String loadingMessage,
                         String errorMessage
    ) {
        // Tint is null, so the white default is kept.
        this(context, theme, layoutId, refreshColorPrimary, refreshColorSecondary, background, null, titleTypeface, loadingMessage, errorMessage);
    }

    /**
     * Null refresh colors or tint keep the field defaults, while background, typeface and messages
     * are stored as given, nulls included.
     */
    public WebViewDialog(Context context,
                         Integer theme,
                         Integer layoutId,
                         Integer refreshColorPrimary,
                         Integer refreshColorSecondary,
                         Object background,
                         Integer tintColor,
                         Typeface titleTypeface,
                         String loadingMessage,
                         String errorMessage) {
        super(context, theme);
        this.context = context;
        this.layoutId = layoutId;
        if (refreshColorPrimary != null)
            this.refreshColorPrimary = refreshColorPrimary;
        if (refreshColorSecondary != null)
            this.refreshColorSecondary = refreshColorSecondary;
        this.background = background;
        if (tintColor != null)
            this.tintColor = tintColor;
        this.titleTypeface = titleTypeface;
        this.loadingMessage = loadingMessage;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the display height from getMetrics, which show uses as the window height.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return screenHeight;
    }

    /**
     * Null-safe because the layout may not contain a title view.
     */
    private void updateTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * Must be called before the dialog is first shown, because onCreate loads this URL once.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Views are looked up by framework ids. tabhost is the content area and title the title.
     * button1, button2 and button3 are back, forward and reload. tabcontent is the WebView, custom
     * the SwipeRefreshLayout and progress the progress bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        contentLayout = findViewById(android.R.id.tabhost);
        titleView = findViewById(android.R.id.title);
        backButton = findViewById(android.R.id.button1);
        forwardButton = findViewById(android.R.id.button2);
        reloadButton = findViewById(android.R.id.button3);
        webView = findViewById(android.R.id.tabcontent);
        refreshLayout = findViewById(android.R.id.custom);
        progressBar = findViewById(android.R.id.progress);
        if (webView != null) {
            // JavaScript is enabled for every page loaded in this view.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());

            // A preset client wins. Otherwise an activity, taken from the context or the owner
            // activity, selects the helper's LoadingWebViewClient, which receives the progress bar
            // and navigation buttons. With no activity, the inner NavigationWebViewClient is used.
            if (webViewClient == null) {
                Activity activity = null;
                if (context instanceof Activity)
                    activity = (Activity) context;
                else {
                    if (getOwnerActivity() != null)
                        activity = getOwnerActivity();
                }

                if (activity == null) {
                    webView.setWebViewClient(new NavigationWebViewClient());
                } else {
                    WebViewClient client = new WebViewHelper.LoadingWebViewClient(
                            activity,
                            findViewById(android.R.id.content),
                            progressBar,
                            backButton,
                            forwardButton,
                            loadingMessage,
                            errorMessage
                    );
                    webView.setWebViewClient(client);
                }
            } else
                webView.setWebViewClient(webViewClient);
            webView.loadUrl(url);
        }

        // Back and forward are used without null checks, so the layout must contain button1 and
        // button2. Both start disabled at 0.7 alpha; NavigationWebViewClient enables them once
        // history exists.
        forwardButton.setEnabled(false);
        forwardButton.setAlpha(0.7f);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goForward();
            }
        });

        backButton.setEnabled(false);
        backButton.setAlpha(0.7f);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goBack();
            }
        });

        // Pull-to-refresh reloads the page through onRefresh.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(refreshColorPrimary, refreshColorSecondary);
        }

        if (contentLayout != null) {
            // Example: an Integer such as Color.RED sets a plain color, and a Drawable is applied
            // through CommonUtils. Anything else, null included, leaves the layout's background.
            if (background instanceof Drawable) {
                CommonUtils.setBackgroundCompat(contentLayout, (Drawable) background);
            } else if (background instanceof Integer) {
                contentLayout.setBackgroundColor((Integer) background);
            } else {
                System.out.println("Not an Drawable or a Color, using default colors..");
            }
        }

        if (titleView != null)
            titleView.setTextColor(tintColor);

        // The same tint colors the button icons and the title.
        backButton.setColorFilter(tintColor);
        forwardButton.setColorFilter(tintColor);
        // titleView is used without a null check here, so a typeface requires a title view in the
        // layout.
        if (titleTypeface != null) {
            titleView.setTypeface(titleTypeface);
        }

        if (reloadButton != null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }

        // Makes the dialog cover the status bar and fill its parent window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Called by the SwipeRefreshLayout. With the inner client, the spinner is stopped again in
     * onPageFinished.
     */
    @Override
    public void onRefresh() {
        webView.reload();
    }

    /**
     * After super.show creates the window, its attributes are copied and the width is replaced
     * with the display width, e.g. 1080 pixels on a 1080-wide display. Before HONEYCOMB_MR2, the
     * older getWidth and getHeight calls read the size.
     */
    @Override
    public void show() {
        super.show();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        } else {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = width;
        // Height comes from getScreenHeight rather than the size read above.
        lp.height = getScreenHeight();
        getWindow().setAttributes(lp);
    }

    /**
     * Keeps all navigation inside the WebView and drives the buttons, progress bar, refresh
     * spinner and title.
     */
    public class NavigationWebViewClient extends WebViewClient {
        /**
         * loadState records whether the latest event was a page start or an intercepted
         * navigation.
         */
        private final int stateLoading = 1, stateNavigating = 2;
        private int loadState;

        @Override
        public void onPageFinished(WebView view, String url) {
            // Enabled buttons are fully opaque; disabled ones drop to 0.7 alpha.
            if (view.canGoBack()) {
                backButton.setEnabled(true);
                backButton.setAlpha(1f);
            } else {
                backButton.setEnabled(false);
                backButton.setAlpha(0.7f);
            }
            if (view.canGoForward()) {
                forwardButton.setEnabled(true);
                forwardButton.setAlpha(1f);
            } else {
                forwardButton.setEnabled(false);
                forwardButton.setAlpha(0.7f);
            }
            CommonUtils.setRefreshingSafely(refreshLayout, false);
            // Hides the progress bar only when onPageStarted made the last state change, not an
            // intercepted navigation.
            if (loadState == stateLoading) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // Failures reading the title are printed instead of propagating out of the WebView
            // callback.
            try {
                updateTitle(view.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadState = stateLoading;
            // Skips the progress bar while the pull-to-refresh spinner is showing, so only one
            // indicator appears.
            if (refreshLayout == null || !refreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * API 24+ overload. Both overloads load the URL in this view and return true, so links
         * stay inside the dialog.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            loadState = stateNavigating;
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        /**
         * Pre-API 24 overload with the same behaviour.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadState = stateNavigating;
            view.loadUrl(url);
            return true;
        }


    }
}
