/*
 * Opens pzPushContentActivity with a message extra and checks the shown text, its link spans, and
 * the URL each link loads in a WebViewDialog. A second test checks the status bar colour in the
 * original look. The activity shares views with the share screen, so the test also checks that the
 * caption box and submit button stay hidden. Links are matched by the text they cover, so the test
 * does not rely on the order getSpans returns.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortavan.pzsharedlibrary.common.adapter.StyledClickableSpan;
import com.nortavan.pzsharedlibrary.common.dialogs.WebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * L2: a push message opened as pzMainActivity opens it shows as HTML with restyled links (and no caption box), and a tap
 * on a link opens it in a WebViewDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class pzPushContentActivityTest
{
    /**
     * Clicks the span with the label as its widget and returns the URL the dialog's WebView last
     * loaded. Idling the main looper first lets the dialog show before it is read.
     */
    private static String clickAndGetLoadedUrl(TextView text, StyledClickableSpan span)
    {
        span.onClick(text);
        ShadowLooper.idleMainLooper();
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf((WebView) dialog.findViewById(android.R.id.tabcontent)).getLastLoadedUrl();
    }

    @Test
    public void showsTheMessageAndOpensItsLinks()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pzPushContentActivity.class);
        // The message mixes an HTML anchor, a bare web address and an anchor whose href is a
        // hashtag, so three different link kinds must end up as StyledClickableSpans.
        intent.putExtra("pzPushMessageText", "Gates open at 18:00\nSee <a href=\"http://127.0.0.1/info\">the info page</a>, www.example.com or <a href=\"#fest\">#fest</a>");
        pzPushContentActivity activity = Robolectric.buildActivity(pzPushContentActivity.class, intent).setup().get();

        // Only its own views show: the message and the close button, not the share screen's caption box.
        assertTrue(activity.findViewById(android.R.id.closeButton).isShown());
        assertFalse(activity.findViewById(android.R.id.edit).isShown());
        assertFalse(activity.findViewById(android.R.id.button1).isShown());
        TextView text = activity.findViewById(android.R.id.text1);
        String shown = text.getText().toString();
        assertEquals("Gates open at 18:00\nSee the info page, www.example.com or #fest", shown);
        Spanned spanned = (Spanned) text.getText();
        // No URLSpan is left after parsing, so each link was replaced by a StyledClickableSpan.
        assertEquals(0, spanned.getSpans(0, shown.length(), URLSpan.class).length);
        StyledClickableSpan[] links = spanned.getSpans(0, shown.length(), StyledClickableSpan.class);
        assertEquals(3, links.length);
        ForegroundColorSpan[] colors = spanned.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // Only the first colour span is checked, and links are expected to be tinted blue.
        assertEquals(Color.BLUE, colors[0].getForegroundColor());

        StyledClickableSpan info = null, web = null, tag = null;
        // If a link covered different text, its variable would stay null and the click below would
        // throw.
        for (StyledClickableSpan s : links)
        {
            String linked = shown.substring(spanned.getSpanStart(s), spanned.getSpanEnd(s));
            if (linked.equals("the info page")) info = s;
            if (linked.equals("www.example.com")) web = s;
            if (linked.equals("#fest")) tag = s;
        }
        assertEquals("http://127.0.0.1/info", clickAndGetLoadedUrl(text, info));
        // Plain web addresses are linked with the http:// scheme; a hashtag link keeps its '#' encoded.
        assertEquals("http://www.example.com", clickAndGetLoadedUrl(text, web));
        assertEquals("%23fest", clickAndGetLoadedUrl(text, tag));
    }

    @Test
    public void originalLookTintsTheStatusBarWithTheGivenColour()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pzPushContentActivity.class);
        intent.putExtra("pzPushOriginal", true);
        // The extra is a colour resource id, not a colour value. The assertion resolves it with
        // getColor before comparing.
        intent.putExtra("pzPushStatusBarColor", android.R.color.holo_red_dark);
        pzPushContentActivity activity = Robolectric.buildActivity(pzPushContentActivity.class, intent).setup().get();
        assertEquals(activity.getColor(android.R.color.holo_red_dark), activity.getWindow().getStatusBarColor());
    }
}
