/*
 * Shows a message from the launching intent as HTML in a text view, with its links restyled so
 * that a tap opens them in a full-screen web-view dialog instead of leaving the app. onCreate
 * first reads optional extras that override the layout, colours, font, background and status bar,
 * then inflates and binds the layout and fills the message view. Extras must be read before
 * setContentView because layoutId decides which layout is inflated. After the text is parsed and
 * linkified, each URLSpan is replaced with a StyledClickableSpan built by LinkStyleConverter, and
 * those spans report taps back through onClick.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortavan.pzsharedlibrary.common.ResourceIds;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.StyledClickableSpan;
import com.nortavan.pzsharedlibrary.common.adapter.TypefaceLoader;
import com.nortavan.pzsharedlibrary.common.dialogs.WebViewDialog;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class pzPushContentActivity extends pzBaseActivity implements StyledClickableSpan.SpanClickListener {

    /**
     * Default layout, replaced by the "pzPushLayout" extra; it is used once, in setContentView.
     */
    private Integer layoutId = ResourceIds.LayoutIds.activity_push_content;
    /**
     * Passed to replaceCharacterStyles as the "color" attribute of every restyled link.
     */
    private Integer linkColor = Color.BLUE;
    /**
     * Null leaves the content view's background as the layout defines it.
     */
    private Integer backgroundRes = null;
    private Integer textColor = Color.BLACK;
    /**
     * A colour resource id, as tintStatusBar takes.
     */
    private Integer statusBarColor = android.R.color.black;
    /**
     * When true, onCreate sets UI visibility and tints the status bar before the layout is
     * inflated.
     */
    private boolean original = false;
    /**
     * Null keeps the layout's typeface; otherwise the named font is loaded through TypefaceLoader.
     */
    private String fontName = null;
    /**
     * Null skips all message setup, and onCreate goes to the else branch that only logs.
     */
    private String messageText = null;
    /**
     * The binding is optional, so this stays null when the chosen layout has no text1 view.
     */
    @BindView(android.R.id.text1)
    TextView mNoticeDesc;
    /**
     * Holds the intent extras for later use; it stays null when the intent carries none.
     */
    protected Bundle extras = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets Calligraphy apply the
        // font attributes in the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is optional, and a missing key keeps the field's default.
        if(this.getIntent()!=null && this.getIntent().getExtras()!=null) {
            Bundle extras = this.getIntent().getExtras();
            this.extras = extras;
            if(extras.containsKey("pzPushLayout")) {
                this.layoutId = extras.getInt("pzPushLayout");
            }
            if(extras.containsKey("pzPushLinkColor")) {
                this.linkColor = extras.getInt("pzPushLinkColor");
            }
            if(extras.containsKey("pzPushFontName")) {
                this.fontName = extras.getString("pzPushFontName");
            }
            if(extras.containsKey("pzPushBackground")) {
                this.backgroundRes = extras.getInt("pzPushBackground");
            }
            if(extras.containsKey("pzPushMessageText")) {
                this.messageText = extras.getString("pzPushMessageText");
            }
            if(extras.containsKey("pzPushMessageText")) {
                this.messageText = extras.getString("pzPushMessageText");
            }
            if(extras.containsKey("pzPushTextColor")) {
                this.textColor = extras.getInt("pzPushTextColor");
            }
            if(extras.containsKey("pzPushOriginal")) {
                this.original = extras.getBoolean("pzPushOriginal");
                // The status bar colour is read only inside this branch, so "pzPushStatusBarColor"
                // has no effect unless "pzPushOriginal" is also passed.
                if(extras.containsKey("pzPushStatusBarColor")) {
                    this.statusBarColor = extras.getInt("pzPushStatusBarColor");
                }
            }
        }

        // Failures here are printed and ignored so the message is still shown.
        if(this.original) {
            try {
                applyUiVisibility(true,false,true);
                this.tintStatusBar(this.statusBarColor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The layout must contain android.R.id.text1 for the message to appear.
        this.setContentView(this.layoutId);
        ButterKnife.bind(this);

        try {
            if(this.backgroundRes!=null) {
                View contentView = findViewById(android.R.id.content);
                if(contentView!=null) {
                    contentView.setBackgroundResource(this.backgroundRes);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Second lookup for the case where binding left the field null.
        if(this.mNoticeDesc==null) {
            this.mNoticeDesc = (TextView) findViewById(android.R.id.text1);
        }

        if(this.messageText!=null && this.mNoticeDesc!=null) {
            // Html.fromHtml treats plain newlines as whitespace, so each one becomes a <br> tag;
            // for example "Hi\nthere" is passed as "Hi<br>there" and keeps its line break.
            String message = messageText.replace("\n", "<br>");
            this.mNoticeDesc.setText(Html.fromHtml(message));
            // LinkMovementMethod is what lets the link spans in the text receive taps.
            this.mNoticeDesc.setMovementMethod(LinkMovementMethod.getInstance());
            this.mNoticeDesc.setLinksClickable(true);
            this.mNoticeDesc.setTextColor(this.textColor);
            if(this.fontName!=null) {
                try {
                    this.mNoticeDesc.setTypeface(TypefaceLoader.loadTypeface(getApplicationContext(), this.fontName));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Adds further link spans through CommonUtils with two base URLs. It runs before the
            // replacement below, which works on the view's current text.
            CommonUtils.linkifyTextDefault(this.mNoticeDesc, false, false, true,"https://www.facebook.com/","https://www.facebook.com/hashtag/");

            Map<String, Object> attrs = new HashMap<>();
            attrs.put("color", linkColor);
            Map<String, Boolean> styles = new HashMap<>();
            styles.put("bold", true);
            styles.put("underline", true);
            // Swaps every URLSpan in the current text for a bold, underlined StyledClickableSpan
            // coloured linkColor. The cast to Spanned relies on the earlier setText having stored
            // spanned text.
            this.mNoticeDesc.setText(CommonUtils.replaceCharacterStyles((Spanned) this.mNoticeDesc.getText(), URLSpan.class, new LinkStyleConverter(styles), attrs));

        } else {
            // Reached when either the message text or the text view is null.
            System.out.println("Can't find TextView");
        }
    }

    @Override
    public void onClick(String url) {

        // A leading '#' is percent-encoded: "#news" splits into "" and "news", and the result is
        // "" + "%23news" = "%23news".
        if(url.startsWith("#")) {
            //tag
            url = String.format("%s%s",url.split("#")[0],"%23"+url.split("#")[1]);
        }

        // The link opens in a full-screen dialog inside this activity rather than in an external
        // browser.
        WebViewDialog dialog = new WebViewDialog(this,ResourceIds.StyleIds.pzFullScreenDialog,ResourceIds.LayoutIds.dialog_webview);
        dialog.setUrl(url);
        dialog.show();

    }

    /**
     * Converter passed to replaceCharacterStyles. It keeps each span's URL, and all spans share
     * one styles map.
     */
    private class LinkStyleConverter implements CommonUtils.SpanConverter<URLSpan, StyledClickableSpan> {
        private Map<String, Boolean> styles;

        public LinkStyleConverter(Map<String, Boolean> styles) {
            this.styles = styles;
        }

        @Override
        public StyledClickableSpan transform(URLSpan span) {
            return new StyledClickableSpan(pzPushContentActivity.this, span.getURL(), styles);
        }
    }

    /**
     * The public signature with a View parameter matches a layout onClick handler.
     */
    public void closeActivity(View view) {
        finish();
    }
}
