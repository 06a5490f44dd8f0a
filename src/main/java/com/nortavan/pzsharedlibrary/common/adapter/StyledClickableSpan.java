/*
 * A clickable text span that passes its stored text to a SpanClickListener when tapped. It draws
 * in the paint's link color, with bold and underline set only by an optional style map.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Map;

public class StyledClickableSpan extends ClickableSpan {

    public interface SpanClickListener {
        public void onClick(String text);
    }
    private SpanClickListener listener;
    private String text;
    private Map<String, Boolean> styles;

    public StyledClickableSpan(SpanClickListener clickListener, String t,
                               Map<String, Boolean> styleMap
    ) {
        listener = clickListener;
        text = t;
        styles = styleMap;
    }

    @Override
    public void onClick(View widget) {
        if( listener != null ) {
            listener.onClick(text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super.updateDrawState is not called, so unlike a plain ClickableSpan the text is
        // underlined only when the style map's "underline" entry is true.
        ds.setColor(ds.linkColor);
        if( styles != null && styles.size() > 0 ) {
            for (Map.Entry<String, Boolean> entry : styles.entrySet()) {
                // Keys are matched without regard to case, and any key other than "bold" or
                // "underline" is ignored.
                if( entry.getKey().equalsIgnoreCase("bold") ) {
                    ds.setFakeBoldText(entry.getValue().booleanValue());
                }
                if( entry.getKey().equalsIgnoreCase("underline") ) {
                    ds.setUnderlineText(entry.getValue().booleanValue());
                }
            }
        }
    }

}
