package com.nortavan.spans;

import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    /**
     * A static method to add links to hashtags, mentions and regular url links.
     *
     * @param textView the TextView to style
     * @param showHashtagLinks whether to add links to anything that starts with "#"
     * @param showMentionLinks whether to add links to anything that starts with "@"
     * @param showUrlLinks whether to add links for urls, e-mail addresses, phone numbers and map addresses
     * @param hashtagPrefixLink Your hashtag prefix.
     * @param mentionPrefixLink Your mention prefix.
     */
    public static void addLinks(TextView textView, boolean showHashtagLinks, boolean showMentionLinks,
                                boolean showUrlLinks, String mentionPrefixLink, String hashtagPrefixLink) {
        Linkify.TransformFilter filter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {
                return match.group();
            }
        };

        Boolean.valueOf(false);

        // URL linking runs first because Linkify.addLinks with a mask removes existing URLSpans,
        // which would drop mention and hashtag links added earlier.
        if (showUrlLinks) {
            Linkify.addLinks(textView, Linkify.ALL);
        }
        if (showMentionLinks) {
            // Needs "@" plus letters, digits, "_" or "-". In "@jo_e-1." the link covers "@jo_e-1"
            // and stops at the period.
            Pattern pattern = Pattern.compile("@([A-Za-z0-9_-]+)");
            Linkify.addLinks(textView, pattern, mentionPrefixLink, null, filter);
        }
        if (showHashtagLinks) {
            Pattern pattern = Pattern.compile("#([A-Za-z0-9_-]+)");
            Linkify.addLinks(textView, pattern, hashtagPrefixLink, null, filter);
        }
    }

    /**
     *
     * @param spanned spanned text
     * @param spanClass class of spans to convert, for example URLSpan.class
     * @param transform an instance of your transfoming class implementing {@link SpanTransform#transform}
     * @param styles styles to apply on your span; "color" and "align" are supported
     * @return spannable with styles applied on it
     */
    public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceSpans(
            Spanned spanned, Class<A> spanClass, SpanTransform<A,B> transform, Map<String, Object> styles) {
        // Works on a copy with the same spans, so the given Spanned is not changed.
        Spannable spannable = new SpannableString(spanned);
        int count = spannable.length();

        // The span array is taken before the loop, so spans added inside it are not visited again.
        for (A span : spannable.getSpans(0, count, spanClass)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);

            spannable.removeSpan(span);
            // The new span keeps the range and flags of the one it replaces.
            spannable.setSpan(transform.transform(span), start, end, flags);

            // Each style adds its own span over the same range, once for every converted span.
            for(Map.Entry<String, Object> entry : styles.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("color")) {
                    if (entry.getValue() instanceof String) {
                        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a color name, and
                        // throws IllegalArgumentException for anything else.
                        spannable.setSpan(new ForegroundColorSpan(Color.parseColor((String) entry.getValue())), start, end, flags);
                    } else if (entry.getValue() instanceof Integer) {
                        // Integers are packed ARGB, e.g. 0xFFFF0000 is opaque red.
                        spannable.setSpan(new ForegroundColorSpan((Integer)entry.getValue()), start, end, flags);
                    }

                }

                if (entry.getKey().equalsIgnoreCase("align")) {
                    // Centers only image spans whose source ends in ".jpg", matched case-sensitively;
                    // other spans, and image spans without a source, are left as they are.
                    if (span instanceof ImageSpan && ((ImageSpan)span).getSource() != null && ((ImageSpan)span).getSource().endsWith(".jpg")) {
                        spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, end, flags);
                    }
                }
            }
        }
        return spannable;
    }

    public interface SpanTransform<A extends CharacterStyle, B extends CharacterStyle> {
        B transform(A span);
    }

    /**
     * Transforms {@link URLSpan}s into {@link ClickableLinkSpan}s.
     */
    public static class UrlSpanConverter implements SpanTransform<URLSpan, ClickableLinkSpan> {
        private ClickableLinkSpan.LinkClickListener listener;
        private Map<String, Boolean> styles;

        public UrlSpanConverter(Map<String, Boolean> styles, ClickableLinkSpan.LinkClickListener listener) {
            this.styles = styles;
            this.listener = listener;
        }

        public ClickableLinkSpan transform(URLSpan span) {
            // All produced spans share this listener and the same styles map instance.
            return new ClickableLinkSpan(this.listener, span.getURL(), this.styles);
        }
    }
}
