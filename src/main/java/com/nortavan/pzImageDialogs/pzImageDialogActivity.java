/*
 * Shows one image full screen, taken from a URL, a local path, a resource id or a file, with
 * optional title and HTML description bars over it, all configured by intent extras. onCreate
 * reads the extras into fields, sets up the overlay controller and then calls populateViews, which
 * loads the image through Picasso and fills the bars. The photo click handler is installed only
 * after a successful load, and a failed load finishes the activity. Tapping the photo toggles the
 * overlay, and each visibility change slides the bars and restarts an auto-hide timer. Description
 * links go to onLinkClick, which rewrites them per image source and opens web or mailto targets.
 */
package com.nortavan.pzImageDialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.nortavan.pzImageDialogs.fullscreen.FullscreenController;
import com.nortavan.pzsharedlibrary.common.activities.pzBaseActivity;
import com.nortavan.pzsharedlibrary.common.activities.pzWebViewActivity;
import com.nortavan.pzsharedlibrary.common.dialogs.WebViewDialog;
import com.nortavan.spans.ClickableLinkSpan;
import com.nortavan.spans.SpanUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class pzImageDialogActivity extends pzBaseActivity implements ClickableLinkSpan.LinkClickListener {

    /**
     * These views are found in onCreate before the extras are read, because a missing title or
     * description hides its bar there.
     */
    private View contentView;
    private ProgressBar progressBar;
    private PhotoView photoView;
    /**
     * populateViews checks the image sources in the order imageUrl, imageResourceId, imageFile,
     * and loads only the first one that is set.
     */
    private Integer imageResourceId;
    private String imageUrl;
    private File imageFile;
    private String imageDescription;
    private String imageTitle;
    /**
     * Set only when an imageTitle extra exists; the overlay listener animates both the top and the
     * bottom bar only while this is true.
     */
    private Boolean hasTitle = false;

    /**
     * Compared case-insensitively with "twitter", "facebook" and "instagram" when linking the
     * description and rewriting clicked links; any other value leaves both unchanged.
     */
    private String imageSource;

    /**
     * These defaults stay when the matching extra is absent or is neither a String nor an Integer.
     */
    private Integer linkColor = Color.parseColor("#ff33b5e5");
    private Integer textColor = Color.WHITE;
    private Integer titleColor = Color.WHITE;
    /**
     * Kept as Object because it is passed as is to WebViewDialog; it is replaced by a
     * ColorDrawable when a webNavBar color extra is given.
     */
    private Object navBarBackground = new ColorDrawable(Color.BLACK);
    private int navBarTitleColor = Color.WHITE;

    /**
     * Web links open in pzWebViewActivity only when this is true and webActivityLayout is
     * non-zero; otherwise they open in a WebViewDialog.
     */
    private boolean useWebActivity = false;
    private int webActivityLayout = 0;

    private Typeface typeface = Typeface.SANS_SERIF;

    private View topInfoView;
    private View bottomInfoView;
    private FullscreenController overlayController;

    /**
     * While true, photo clicks are ignored. A click that hides the overlay sets it, and
     * unlockRunnable clears it 3000 ms later, so a second tap within 3 seconds does not reshow the
     * overlay.
     */
    private boolean controlsToggleLocked = false;
    private Handler uiHandler = new Handler();
    private Runnable unlockRunnable = new Runnable() {
        @Override public void run() {
            controlsToggleLocked = false;
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            scheduleHide(4500);
            // Returning false leaves the touch unconsumed, so the view still handles it; the touch
            // only restarts the 4.5 second auto-hide countdown.
            return false;
        }
    };
    Handler hideControlsHandler = new Handler();
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            overlayController.hide();
        }
    };
    private void scheduleHide(int millis){
        // Removing the pending runnable first means only the latest request counts. For example, a
        // touch 1 s after a show moves the hide from 4.5 s to 5.5 s.
        hideControlsHandler.removeCallbacks(hideControlsRunnable);
        hideControlsHandler.postDelayed(hideControlsRunnable, millis);
    }

    private void populateViews(){

            // An empty imageUrl counts as unset, so the resource id and then the file are tried
            // instead.
            if(imageUrl != null && !imageUrl.equalsIgnoreCase(""))
            {
                // Any value that does not start with "http" is treated as a local file path.
                if(imageUrl.startsWith("http"))
                {
                    // The remote load keeps Picasso's default bitmap config, while the local loads
                    // below request RGB_565, which has no alpha and uses two bytes per pixel.
                    Picasso.get().load(imageUrl).into(photoView, new Callback() {
                        @Override public void onSuccess() {

                            if(progressBar != null){
                                progressBar.setVisibility(View.GONE);
                            }
                            // The click toggle is installed only once the image is shown, so taps
                            // do nothing while loading.
                            setPhotoClickListener();
                        }

                        @Override public void onError(Exception e) {
                            // A failed load closes the activity instead of leaving an empty view.
                            finish();
                        }
                    });

                }else{
                    // When external storage is not mounted, nothing is loaded, the progress bar
                    // stays visible and no click listener is set.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File imgFile = new File(imageUrl);
                        Picasso.get().load(imgFile).config(Bitmap.Config.RGB_565).into(photoView, new Callback() {
                            @Override public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                                setPhotoClickListener();
                            }

                            @Override public void onError(Exception e) {
                                finish();
                            }
                        });

                    }
                }
            }else if(imageResourceId != null){
                Picasso.get().load(imageResourceId).config(Bitmap.Config.RGB_565).into(photoView, new Callback() {
                    @Override public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        setPhotoClickListener();
                    }

                    @Override public void onError(Exception e) {
                        finish();
                    }
                });

            }else if(imageFile != null){
                Picasso.get().load(imageFile).config(Bitmap.Config.RGB_565).into(photoView, new Callback() {
                    @Override public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        setPhotoClickListener();
                    }

                    @Override public void onError(Exception e) {
                        finish();
                    }
                });

            }



        if(imageDescription != null){
            TextView descriptionLabel = (TextView) bottomInfoView.findViewById(R.id.image_dialog_description_label);
            descriptionLabel.setTypeface(typeface);
            if(descriptionLabel != null) {

                // The two literal characters backslash and n become line breaks before the HTML is
                // parsed. For example, the text a\nb with a real backslash shows a and b on two
                // lines.
                descriptionLabel.setText(Html.fromHtml(imageDescription.replace("\\n", "<br>")));
                descriptionLabel.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionLabel.setLinksClickable(true);

                // For a recognized source, addLinks gets that service's base URL and hashtag URL,
                // and it runs on the already parsed text.
                if(imageSource != null) {
                    String baseUrl = "";
                    String hashTagUrl = "";
                    if (imageSource.equalsIgnoreCase("twitter")) {
                        baseUrl = "http://www.twitter.com/";
                        hashTagUrl = "http://www.twitter.com/search/";
                        SpanUtils.addLinks(descriptionLabel, true, true, true, baseUrl, hashTagUrl);
                    } else if (imageSource.equalsIgnoreCase("facebook")) {
                        baseUrl = "http://www.facebook.com/";
                        hashTagUrl = "http://www.facebook.com/hashtag/";
                        SpanUtils.addLinks(descriptionLabel, true, true, true, baseUrl, hashTagUrl);
                    } else if (imageSource.equalsIgnoreCase("instagram")) {
                        baseUrl = "http://www.instagram.com/";
                        hashTagUrl = "http://www.instagram.com/explore/tags/";
                        SpanUtils.addLinks(descriptionLabel, true, true, true, baseUrl, hashTagUrl);
                    }
                }
                // Every URLSpan in the label text is then replaced through UrlSpanConverter, bold
                // and underlined, in linkColor. This activity is passed as the listener, so link
                // taps reach onLinkClick.
                HashMap<String, Object> extras = new HashMap<String, Object>();
                extras.put("color",linkColor);

                HashMap<String, Boolean> properties = new HashMap<String, Boolean>();
                properties.put("bold", true);
                properties.put("underline", true);
                descriptionLabel.setText(SpanUtils.replaceSpans((Spanned) descriptionLabel.getText(), URLSpan.class,
                        new SpanUtils.UrlSpanConverter(properties, this), extras));

                if (textColor != null){
                    descriptionLabel.setTextColor(textColor);
                }
            }
        }

        if(imageTitle != null){
            // The title label gets only text and color; unlike the description, it keeps its
            // layout typeface.
            TextView titleLabel = (TextView) topInfoView.findViewById(R.id.image_dialog_title_label);

            if(titleLabel != null) {
                titleLabel.setText(imageTitle);
                if (titleColor != null){
                    titleLabel.setTextColor(titleColor);
                }
            }
        }
    }

    private void setupOverlayController() {
        // The controller must exist before the photo click handler runs, because that handler
        // queries and shows it.
        overlayController = FullscreenController.create(this, contentView, 6);
        overlayController.enable();
        overlayController.setListener(new FullscreenController.VisibilityListener() {
            // These listener fields cache the bar heights and the short animation time. Each is
            // read again while it is still 0, since a view that has not been laid out reports
            // height 0.
            int topHeight;
            int bottomHeight;
            int animDuration;
            @Override public void onVisibilityChanged(boolean visible) {
                if (topHeight == 0 && topInfoView != null) topHeight = topInfoView.getHeight();
                if (bottomHeight == 0 && bottomInfoView != null) bottomHeight = bottomInfoView.getHeight();
                if (animDuration == 0) animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
                if(topInfoView != null && hasTitle) {
                    // Hiding slides the top bar up and the bottom bar down, each by its own
                    // height, and fades both to transparent; showing returns them to offset 0 and
                    // full opacity.
                    topInfoView.animate().translationY(visible ? 0 : -topHeight).alpha(visible ? 1 : 0).setDuration(animDuration);
                }

                if(bottomInfoView != null && hasTitle) {
                    bottomInfoView.animate().translationY(visible ? 0 : bottomHeight).alpha(visible ? 1 : 0).setDuration(animDuration);
                }


                if (visible) {
                    // Each show starts a 4.5 second auto-hide; a hide triggered by a click uses
                    // the same timer with a delay of 0.
                    scheduleHide(4500);

                }
            }
        });

    }


    @Override
    public void onLinkClick(String link) {

        // Rewrites mention and hashtag text for each source, matched case-insensitively. Facebook
        // drops "#". Twitter drops "@", and its "#" becomes "%23" for its search path when the
        // last path segment is encoded below. Instagram drops both.
        if(imageSource!=null) {
            if (imageSource.equalsIgnoreCase("facebook")) {
                link = link.replace("#", "");
            }
            if (imageSource.equalsIgnoreCase("twitter")) {
                link = link.replace("@", "");
            }

            if (imageSource.equalsIgnoreCase("instagram")) {
                link = link.replace("@", "").replace("#", "");
            }

        }

        // Only links starting with "http", which includes "https", open in a web view; links
        // starting with "mailto:" open the email chooser.
        if(link.startsWith("http")){

            // URL-encode the last path segment of the link; a query string from the first "?" on
            // is kept as it is.
            List<String> newLinks = new ArrayList <String>();
            try{
                String[] linkAndQuery = link.split("\\?", 2);
                String[] splitted = linkAndQuery[0].split("/");
                String encodedTokenizedString = URLEncoder.encode(splitted[splitted.length - 1], "UTF-8");
                List<String> tempList = Arrays.asList(splitted);
                for(String s: tempList){
                    newLinks.add(s);
                }
                // The original last segment is dropped before joining so that the encoded one
                // takes its place.
                newLinks.remove(newLinks.size() -1);
                link = String.format("%s/%s",
                        TextUtils.join("/",newLinks), encodedTokenizedString)
                        + (linkAndQuery.length > 1 ? "?" + linkAndQuery[1] : "");
            }catch (Exception e) {
                // On an exception, the link goes on unencoded.
                e.printStackTrace();
            }

            if(useWebActivity && webActivityLayout != 0){
                Bundle extras = new Bundle();
                extras.putInt("pzWebViewLayoutResource", webActivityLayout);
                extras.putString("pzWebViewUrlToOpen", link);
                // The error texts are resolved here from this module's strings and passed as plain
                // text.
                extras.putString("pzWebViewSSLError", getString(R.string.ssl_general_error));
                extras.putString("pzWebViewGeneralError", getString(R.string.web_general_error));
                Intent intent = new Intent(this, pzWebViewActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }else{
                // The dialog uses this module's full-screen theme and a black background, plus the
                // link and nav bar colors taken from the extras.
                WebViewDialog dialog = new WebViewDialog(this, R.style.pzImageDialogFullscreenThemeNoActionBar, R.layout.dialog_webview, ContextCompat.getColor(this,android.R.color.black), linkColor, navBarBackground, navBarTitleColor);
                dialog.setUrl(link);
                dialog.show();
            }

        }else if (link.startsWith("mailto:")){
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");

            String[] tokenizedString = link.split("mailto:");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{tokenizedString[1]});
            try {
                startActivity(Intent.createChooser(emailIntent, "Send this mail using:"));
            }
            catch (ActivityNotFoundException ex) {

                // When no app can take the chooser intent, a short toast is shown instead.
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        }else if (link.startsWith("tel:")){

        }

    }

    public void setPhotoClickListener(){
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!controlsToggleLocked) {
                    if (overlayController.isVisible()) {
                        // Hiding locks toggling and cancels any earlier unlock before posting a
                        // new one, so the lock always lasts 3 seconds from the latest hide.
                        controlsToggleLocked = true;
                        scheduleHide(0);
                        uiHandler.removeCallbacks(unlockRunnable);
                        uiHandler.postDelayed(unlockRunnable, 3000);
                    } else {
                        // Showing goes through the controller, whose listener animates the bars in
                        // and starts the auto-hide.
                        overlayController.show();
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyUiVisibility(true, true, false);
        setContentView(R.layout.activity_image_dialog);

        contentView = findViewById(R.id.image_dialog_content_view);
        photoView = (PhotoView)findViewById(R.id.image_dialog_image_view);
        progressBar = (ProgressBar)findViewById(R.id.image_dialog_progress_bar);
        topInfoView = findViewById(R.id.image_dialog_top_info);
        bottomInfoView = findViewById(R.id.image_dialog_bottom_info);

        // Without extras, no image source is set, so populateViews loads nothing and both bars
        // stay visible.
        if(getIntent() != null){
            if(getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                if(extras.getString("imageURL") != null){
                    imageUrl = extras.getString("imageURL");
                }
                // The check uses get rather than getInt, so a missing key stays null instead of
                // becoming id 0.
                if(extras.get("imageResource") != null){
                    imageResourceId = extras.getInt("imageResource");
                }
                if(extras.get("imageFilePath") != null){
                    // The path is only wrapped in a File here; whether it can be read is found out
                    // when Picasso loads it, and a failure finishes the activity.
                    imageFile = new File(extras.getString("imageFilePath"));
                }
                if(extras.get("imageDesc") != null){
                    imageDescription = extras.getString("imageDesc");
                }else{
                    // A missing description hides the bottom bar, and a missing title hides the
                    // top bar below.
                    bottomInfoView.setVisibility(View.GONE);
                }
                if(extras.get("imageTitle") != null){
                    imageTitle = extras.getString("imageTitle");
                    hasTitle = true;
                }else{
                    topInfoView.setVisibility(View.GONE);
                }
                if(extras.get("webUseActivity") != null){
                    useWebActivity = extras.getBoolean("webUseActivity");
                }
                if(extras.get("webActivityLayout") != null){
                    webActivityLayout = extras.getInt("webActivityLayout");
                }

                // Each color extra may be a String, which is upper-cased before Color.parseColor
                // (for example "#ff33b5e5" becomes "#FF33B5E5"), or an Integer used as is.
                if(extras.get("imageLinkColor") != null){
                    if (extras.get("imageLinkColor") instanceof String)
                    {
                        linkColor = Color.parseColor(extras.getString("imageLinkColor").toUpperCase());
                    }else if (extras.get("imageLinkColor") instanceof Integer)
                    {
                        linkColor = extras.getInt("imageLinkColor");
                    }
                }
                if(extras.get("imageTextColor") != null){
                    if (extras.get("imageTextColor") instanceof String)
                    {
                        textColor = Color.parseColor(extras.getString("imageTextColor").toUpperCase());
                    }else if (extras.get("imageTextColor") instanceof Integer)
                    {
                        textColor = extras.getInt("imageTextColor");
                    }
                }

                if(extras.get("imageTitleColor") != null){
                    if (extras.get("imageTitleColor") instanceof String)
                    {
                        titleColor = Color.parseColor(extras.getString("imageTitleColor").toUpperCase());
                    }else if (extras.get("imageTitleColor") instanceof Integer)
                    {
                        titleColor = extras.getInt("imageTitleColor");
                    }
                }

                if(extras.get("webNavBar") != null){
                    Integer colorIDTemp = null;
                    if (extras.get("webNavBar") instanceof String)
                    {
                        colorIDTemp = Color.parseColor(extras.getString("webNavBar").toUpperCase());
                    }else if (extras.get("webNavBar") instanceof Integer)
                    {
                        colorIDTemp = (Integer) extras.getInt("webNavBar");
                    }

                    // colorIDTemp stays null for any other type, which keeps the black default
                    // drawable.
                    if(colorIDTemp != null) {
                        navBarBackground = new ColorDrawable(colorIDTemp);
                    }
                }

                if(extras.get("webNavBarTitleColor") != null){
                    // Starting from the current value means an extra of any other type leaves the
                    // title color unchanged.
                    int colorIDTemp = navBarTitleColor;
                    if (extras.get("webNavBarTitleColor") instanceof String)
                    {
                        colorIDTemp = Color.parseColor(extras.getString("webNavBarTitleColor").toUpperCase());
                    }else if (extras.get("webNavBarTitleColor") instanceof Integer)
                    {
                        colorIDTemp = extras.getInt("webNavBarTitleColor");
                    }

                    navBarTitleColor = colorIDTemp;
                }

                if (extras.get("imageSource") != null) {
                    imageSource = extras.getString("imageSource");
                }

            }
        }

        // The overlay controller is created before populateViews, so it exists by the time a
        // finished load installs the click handler.
        setupOverlayController();
        this.populateViews();

    }

    /**
     * Only defers to the base class.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
