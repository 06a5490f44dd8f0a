package com.nortavan.pzsharedlibrary.common.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * Clients shared by pzWebViewActivity and WebViewDialog.
 */
public class WebViewHelper
{
    /**
     * Shows the progress view while a page loads, mirrors the WebView's history into the back and
     * forward buttons, and shows the general or SSL error message as a snackbar over rootView. Any
     * of the views and messages may be null; what is missing is skipped.
     */
    public static class LoadingWebViewClient extends WebViewClient
    {
        private Activity activity;
        private View rootView;
        private View progressView;
        private ImageButton backButton;
        private ImageButton forwardButton;
        private String generalErrorMessage;
        private String sslErrorMessage;

        public LoadingWebViewClient(Activity activity, View rootView, View progressView, ImageButton backButton, ImageButton forwardButton, String generalErrorMessage, String sslErrorMessage)
        {
            this.activity = activity;
            this.rootView = rootView;
            this.progressView = progressView;
            this.backButton = backButton;
            this.forwardButton = forwardButton;
            this.generalErrorMessage = generalErrorMessage;
            this.sslErrorMessage = sslErrorMessage;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            if (progressView != null)
                progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            // Enabled buttons get full alpha; disabled ones are dimmed to 0.7.
            if (backButton != null)
            {
                backButton.setEnabled(view.canGoBack());
                backButton.setAlpha(view.canGoBack() ? 1f : 0.7f);
            }
            if (forwardButton != null)
            {
                forwardButton.setEnabled(view.canGoForward());
                forwardButton.setAlpha(view.canGoForward() ? 1f : 0.7f);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            showMessage(generalErrorMessage);
        }

        /**
         * A page with a certificate error is not loaded.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            handler.cancel();
            if (progressView != null)
                progressView.setVisibility(View.GONE);
            showMessage(sslErrorMessage);
        }

        private void showMessage(String message)
        {
            if (message != null && rootView != null && (activity == null || !activity.isFinishing()))
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The platform's default chrome handling (JavaScript dialogs, titles, progress).
     */
    public static class ChromeClient extends WebChromeClient
    {
    }
}
