/*
 * Opens WebViewDialog on a plain AppCompatActivity with the library's full-screen style and web
 * layout. It then plays out a followed link by pushing history entries on the WebView's shadow and
 * firing the client callbacks. The URL is set before show, and the first load is checked right
 * after the dialog appears. In this layout button1 is back, button2 forward, button3 reload and
 * android.R.id.progress the progress bar.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.nortavan.pzsharedlibrary.common.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** L9: the web dialog as pzPushContentActivity opens it for a tapped link: loads it, mirrors history, navigates. */
@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest
{
    @Test
    public void loadsTheLinkAndDrivesBackAndReload()
    {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        WebViewDialog dialog = new WebViewDialog(activity, ResourceIds.StyleIds.pzFullScreenDialog, ResourceIds.LayoutIds.dialog_webview);
        dialog.setUrl("http://127.0.0.1/news");
        dialog.show();
        ShadowLooper.idleMainLooper();

        WebView webView = dialog.findViewById(android.R.id.tabcontent);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://127.0.0.1/news", web.getLastLoadedUrl());
        View back = dialog.findViewById(android.R.id.button1);
        // No page has finished yet and history is empty, so back starts disabled.
        assertFalse(back.isEnabled());

        // a followed link: the page loads and the first one is behind it
        web.pushEntryToHistory("http://127.0.0.1/news");
        web.pushEntryToHistory("http://127.0.0.1/news/1");
        // Fires the client's start and finish callbacks with two entries in history, so the dialog
        // sees one page behind the current one.
        web.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("http://127.0.0.1/news/1");
        ShadowLooper.idleMainLooper();
        // Back is enabled and forward is not, since the current page is the newest entry. The
        // finished load has hidden the progress bar.
        assertTrue(back.isEnabled());
        assertFalse(dialog.findViewById(android.R.id.button2).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.progress).getVisibility());

        // These clicks are not followed by idling; the go-back and reload calls are counted at
        // once.
        back.performClick();
        dialog.findViewById(android.R.id.button3).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getReloadInvocations());
    }
}
