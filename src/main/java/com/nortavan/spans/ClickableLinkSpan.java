package com.nortavan.spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Map;

public class ClickableLinkSpan extends ClickableSpan {
    private String linkText;
    private LinkClickListener listener;
    private Map<String, Boolean> styleFlags;

    public interface LinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * A clickable url span, which triggers the given {@link LinkClickListener}
     * when clicked.
     * @param linkClickListener listener to trigger when link is clicked
     * @param url url associated to this link
     * @param styles some styles to apply on this link - bold and underline supported
     */
    public ClickableLinkSpan(LinkClickListener linkClickListener, String url, Map<String, Boolean> styles) {
        super();
        this.listener = linkClickListener;
        this.linkText = url;
        this.styleFlags = styles;
    }

    @Override
    public void onClick(View widget) {
        // A null listener is allowed; the click then does nothing.
        if (listener != null) {
            listener.onLinkClick(linkText);
        }
    }

    @Override 
    public void updateDrawState(TextPaint ds) {
        // Link color is always applied, and styles only add to it. Keys match case-insensitively
        // and unknown keys are ignored.
        ds.setColor(ds.linkColor);
        for(Map.Entry<String, Boolean> entry : styleFlags.entrySet()) {
            if(entry.getKey().equalsIgnoreCase("bold")) {
                ds.setFakeBoldText(entry.getValue());
            }
            if (entry.getKey().equalsIgnoreCase("underline")) {
                ds.setUnderlineText(entry.getValue());
            }
            
        }
    }
}
