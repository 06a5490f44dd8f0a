/*
 * Runs pzWebViewActivity under Robolectric from an intent built by one helper, then acts on its
 * WebView through the ShadowWebView and the WebViewClient the activity installed. Client callbacks
 * are called directly, so page events happen exactly when the test says. Each test then reads the
 * activity's fields (mWebView, mProgressBar, the arrow buttons) to check what those callbacks
 * changed. Clicks and error callbacks are followed by idling the main looper, because their
 * effects may be posted rather than applied at once. Connectivity is set on the
 * ConnectivityManager shadow before the activity is built, and the offline test checks that
 * nothing was loaded once setup is done.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nortavan.airforce.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * L1: the page opens with the extras pzImageDialogActivity sends; the buttons drive the WebView, the
 * client mirrors progress and history, and load errors show the messages the caller passed. The app
 * ships no layout for this screen (its callers supply one), so a test layout stands in.
 */
@RunWith(RobolectricTestRunner.class)
public class pzWebViewActivityTest
{
    /**
     * Takes the activity through create, start, resume and visible via setup(), so the URL is
     * already loaded when the caller gets it. The four extras are the layout to inflate, the page
     * to open and the two error texts. The error texts are read from string resources so the tests
     * can later compare against the same resources.
     */
    private pzWebViewActivity open()
    {
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, pzWebViewActivity.class);
        intent.putExtra("pzWebViewLayoutResource", R.layout.activity_web_view);
        intent.putExtra("pzWebViewUrlToOpen", "http://127.0.0.1/lineup.html");
        intent.putExtra("pzWebViewSSLError", c.getString(R.string.ssl_general_error));
        intent.putExtra("pzWebViewGeneralError", c.getString(R.string.web_general_error));
        return Robolectric.buildActivity(pzWebViewActivity.class, intent).setup().get();
    }

    /**
     * Clicks and then drains the main looper, so any work the click handler posted has run before
     * the caller asserts.
     */
    private static void click(View v)
    {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly.
     * It returns true as soon as any descendant matches and false once the whole subtree is
     * searched. This finds the error message wherever the activity places it, without knowing its
     * id.
     */
    static boolean showsText(View v, String text)
    {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (showsText(((android.view.ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void loadsTheUrlAndTheButtonsDriveTheWebView()
    {
        pzWebViewActivity activity = open();
        // The WebView has android.R.id.tabcontent in the test layout. Its shadow records loaded
        // URLs and navigation calls instead of performing them.
        ShadowWebView web = shadowOf((WebView) activity.findViewById(android.R.id.tabcontent));
        assertEquals("http://127.0.0.1/lineup.html", web.getLastLoadedUrl());
        // With a network present, the activity turns JavaScript on and leaves file access off.
        assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
        assertFalse(activity.mWebView.getSettings().getAllowFileAccess());

        // Progress shows while loading; a finished page without history dims both arrows.
        web.getWebViewClient().onPageStarted(activity.mWebView, "http://127.0.0.1/lineup.html", null);
        assertEquals(View.VISIBLE, activity.mProgressBar.getVisibility());
        // The shadow's history holds one entry after this push, so when onPageFinished runs there
        // is nothing to go back or forward to.
        web.pushEntryToHistory("http://127.0.0.1/lineup.html");
        web.getWebViewClient().onPageFinished(activity.mWebView, "http://127.0.0.1/lineup.html");
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        assertFalse(activity.mBackButton.isEnabled());
        // Disabled arrows are drawn at alpha 0.7, checked to within 0.001.
        assertEquals(0.7f, activity.mBackButton.getAlpha(), 0.001f);

        // A second history entry makes back possible while forward stays impossible, since the
        // current page is the newest entry.
        web.pushEntryToHistory("http://127.0.0.1/day1.html");
        web.getWebViewClient().onPageFinished(activity.mWebView, "http://127.0.0.1/day1.html");
        assertTrue(activity.mBackButton.isEnabled());
        assertFalse(activity.mForwardButton.isEnabled());

        // In this layout button2 is back, button1 forward, button3 reload, and closeButton
        // finishes the activity. Each navigation click is checked through the shadow's invocation
        // counter.
        click(activity.findViewById(android.R.id.button2));
        assertEquals(1, web.getGoBackInvocations());
        click(activity.findViewById(android.R.id.button1));
        assertEquals(1, web.getGoForwardInvocations());
        click(activity.findViewById(android.R.id.button3));
        assertEquals(1, web.getReloadInvocations());
        click(activity.findViewById(android.R.id.closeButton));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineNothingIsLoaded()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. It is set before open() so the activity sees
        // it while it starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        pzWebViewActivity activity = open();
        ShadowWebView web = shadowOf(activity.mWebView);
        // Offline, no URL is ever loaded and JavaScript stays disabled.
        assertNull(web.getLastLoadedUrl());
        assertFalse(activity.mWebView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void loadErrorsShowTheCallersMessages()
    {
        pzWebViewActivity activity = open();
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();
        View root = activity.findViewById(android.R.id.content);

        client.onPageStarted(activity.mWebView, "http://127.0.0.1/lineup.html", null);
        // The four-argument onReceivedError with ERROR_HOST_LOOKUP reports a failed host lookup.
        // The looper is idled so any posted UI update lands before the checks. The progress bar
        // that onPageStarted showed must be hidden again.
        client.onReceivedError(activity.mWebView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://127.0.0.1/lineup.html");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        assertTrue(showsText(root, activity.getString(R.string.web_general_error)));

        // A one-element array lets the anonymous handler record the call, since a captured local
        // must be effectively final.
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler()
        {
            @Override
            public void cancel()
            {
                cancelled[0] = true;
            }
        };
        // A null SslError is passed. The assertions need only two things: that the handler is
        // cancelled, so the load is refused, and that the SSL text from the intent is shown.
        client.onReceivedSslError(activity.mWebView, handler, null);
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled[0]);
        assertTrue(showsText(root, activity.getString(R.string.ssl_general_error)));
    }
}
