/*
 * Tests SpanUtils under Robolectric. addLinks must turn urls, @mentions and #hashtags in a
 * TextView into URLSpans. replaceSpans must return a copy in which each matched span is replaced
 * through a converter, with the style map adding colour or alignment spans. Each test builds its
 * own spanned text and inspects the spans of the result.
 */
package com.nortavan.spans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The link rules the image dialog's description rests on. */
@RunWith(RobolectricTestRunner.class)
public class SpanUtilsTest
{
    @Test
    public void addLinksKeepsUrlMentionAndHashtagLinksTogether()
    {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // The mention contains "_", "-" and digits, and the "." after it must not become part of
        // the link.
        text.setText("Set by @jo_e-1. #fest_2018 at www.example.com");
        // The two strings are the bases that mention and hashtag links are built on.
        SpanUtils.addLinks(text, true, true, true, "http://m.test/", "http://h.test/");

        Spanned spanned = (Spanned) text.getText();
        List<String> links = new ArrayList<>();
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class))
            links.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)) + "=" + span.getURL());
        // Exactly three spans, so no part of the text is linked twice.
        assertEquals(3, links.size());
        // A link's url is its base followed by the matched text, including the "@" or "#".
        assertTrue(links.toString(), links.contains("@jo_e-1=http://m.test/@jo_e-1"));
        assertTrue(links.toString(), links.contains("#fest_2018=http://h.test/#fest_2018"));
        assertTrue(links.toString(), links.contains("www.example.com=http://www.example.com"));
    }

    @Test
    public void replaceSpansTurnsEachUrlIntoAColouredClickableLink()
    {
        SpannableString original = new SpannableString("Tickets and map");
        original.setSpan(new URLSpan("http://127.0.0.1/tickets"), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        original.setSpan(new URLSpan("http://127.0.0.1/map"), 12, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final List<String> clicked = new ArrayList<>();
        Map<String, Object> styles = new HashMap<>();
        styles.put("color", "#ff0000");

        Spannable converted = SpanUtils.replaceSpans(original, URLSpan.class,
                new SpanUtils.UrlSpanConverter(new HashMap<String, Boolean>(), clicked::add), styles);

        // The original keeps its two URLSpans, so replaceSpans works on a copy and does not change
        // its input.
        assertEquals(2, original.getSpans(0, 15, URLSpan.class).length);
        assertEquals(0, converted.getSpans(0, 15, URLSpan.class).length);
        ClickableLinkSpan map = converted.getSpans(12, 15, ClickableLinkSpan.class)[0];
        assertEquals(12, converted.getSpanStart(map));
        assertEquals(15, converted.getSpanEnd(map));
        // The replacement keeps the old span's range, 12 to 15, and its INCLUSIVE_INCLUSIVE flags.
        assertEquals(Spanned.SPAN_INCLUSIVE_INCLUSIVE, converted.getSpanFlags(map));
        ForegroundColorSpan[] colors = converted.getSpans(0, 15, ForegroundColorSpan.class);
        // One colour span per link, each in the "color" style #ff0000, which equals Color.RED.
        assertEquals(2, colors.length);
        assertEquals(Color.RED, colors[0].getForegroundColor());

        // A click passes the link's url to the callback given to UrlSpanConverter.
        map.onClick(null);
        assertEquals("http://127.0.0.1/map", clicked.get(0));
    }

    @Test
    public void alignLeavesLinksAlone()
    {
        SpannableString original = new SpannableString("Tickets");
        original.setSpan(new URLSpan("http://127.0.0.1/tickets"), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Map<String, Object> styles = new HashMap<>();
        styles.put("align", true);

        Spannable converted = SpanUtils.replaceSpans(original, URLSpan.class,
                new SpanUtils.UrlSpanConverter(new HashMap<String, Boolean>(), null), styles);

        assertEquals(1, converted.getSpans(0, 7, ClickableLinkSpan.class).length);
        // With "align" on, the link is still converted, but no AlignmentSpan is added to it.
        assertEquals(0, converted.getSpans(0, 7, AlignmentSpan.class).length);
    }

    @Test
    public void alignCentersOnlyJpgImages()
    {
        SpannableString original = new SpannableString("ab");
        // Only this image has a source, and that source ends in ".jpg"; the second image has none.
        original.setSpan(new ImageSpan(new ColorDrawable(), "http://127.0.0.1/a.jpg"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        original.setSpan(new ImageSpan(new ColorDrawable()), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Map<String, Object> styles = new HashMap<>();
        styles.put("align", true);

        // The converter returns each span unchanged, so only the "align" style can add spans.
        Spannable converted = SpanUtils.replaceSpans(original, ImageSpan.class, span -> span, styles);

        AlignmentSpan[] aligned = converted.getSpans(0, 2, AlignmentSpan.class);
        assertEquals(1, aligned.length);
        // The single alignment span starts at 0, on the ".jpg" image.
        assertEquals(0, converted.getSpanStart(aligned[0]));
    }
}
