/*
 * Binds a list of key/value row maps to the views of a list layout, one row map per list position.
 * getView inflates a row, or reuses a recycled one, and pairs each view found by id in toViewIds
 * with the row value under the fromKeys entry at the same index and the viewTypes tag at that
 * index. It caches these triples in a ViewHolder and hands them to bindRow, which dispatches each
 * tag to a setter for text, HTML, images, dates, numbers, visibility, colors or state.
 * disabledPositions fades or recolors rows and marks them not enabled, while altViewPositions
 * selects a secondary layout. A Filter narrows the rows by their "search_name" value.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * List adapter that binds the values of HashMap rows to views according to a type per view
 */
@SuppressWarnings("ALL")
public class DataMapAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    /**
     * Used only by loadDownloadedImage, for "image-download" cells whose value is a String; the
     * adapter then leaves fetching and showing the image to this listener, passing the target view
     * and the row position.
     */
    public interface ImageDownloadListener{
        void requestImageDownload(View view, String imageId, Integer position);
    }

    /**
     * Called from the Picasso success callback of http images in loadImage and loadRoundedImage,
     * with the drawable that Picasso has just put into the ImageView.
     */
    public interface ImageLoadListener{
        void onImageLoaded(Drawable drawable, View view, Integer position);
    }

    /**
     * Used to create the inflater, to look up drawable and mipmap ids by name, to resolve the
     * disabled gray color and to build the package-specific external storage path.
     */
    protected Context context;

    /**
     * Rows shown by the list; getView reads data.get(position). The list is kept by reference, so
     * updateData's append mode and the filter's publishResults both change what the caller's list
     * holds or which list is used.
     */
    protected ArrayList<HashMap<String, ?>> data;

    /**
     * fromKeys, toViewIds and viewTypes are parallel: index i ties a row key to a view id and a
     * binding tag. getView loops over toViewIds.length, so the other two arrays need at least that
     * many entries.
     */
    protected String[] fromKeys;

    protected int[] toViewIds;

    protected String[] viewTypes;

    /**
     * Stays null when the adapter is built with a null context or with the no-argument
     * constructor, and getView needs it to inflate rows.
     */
    protected LayoutInflater inflater;

    protected int selectedIndex = -1;

    /**
     * A value of -1 means each row names its own layout under its "layoutID" key, and rows are
     * never recycled.
     */
    protected int layoutResId;

    /**
     * Read by bindRow, setHighlightedText, setHtmlText and isEnabled. addDisabledPosition adds to
     * it while rows are bound, so a row can turn disabled the first time it is shown.
     */
    protected TreeSet<Integer> disabledPositions = new TreeSet<>();

    /**
     * Positions whose getItemViewType is 1. Those rows are inflated from secondaryLayoutId, and
     * isEnabled reports them as not enabled.
     */
    protected TreeSet<Integer> altViewPositions = new TreeSet<>();

    /**
     * Copy restored into altViewPositions when the filter constraint is empty; a non-empty filter
     * clears altViewPositions because filtered rows get new indexes.
     */
    protected TreeSet<Integer> backupAltPositions = new TreeSet<>();

    /**
     * Unfiltered rows searched by the filter. performFiltering reads its size, so it must be
     * assigned before a filter runs.
     */
    protected ArrayList<HashMap<String, ?>> originalData;

    protected int secondaryLayoutId;

    /**
     * Words whose first case-insensitive occurrence in a "string" value receives the highlight
     * spans when highlightEnabled is true.
     */
    public String[] highlightWords;
    /**
     * Passed to CommonUtils.UrlSpanConverter, which replaces the URL spans of
     * "string-html-clickable" cells.
     */
    public StyledClickableSpan.SpanClickListener linkClickListener;
    public Boolean clickableFlag = false;
    public Boolean visibleFlag = false;
    /**
     * linkParams goes to CommonUtils.replaceCharacterStyles, and linkEnabledMap to the span
     * converter, when clickable HTML text is built.
     */
    public Map<String, Object> linkParams = new HashMap<>();
    public Map<String, Boolean> linkEnabledMap = new HashMap<>();
    /**
     * Both base strings are handed to CommonUtils.linkifyTextDefault when clickable HTML text is
     * linkified.
     */
    private String twitterSearchUrl = "http://www.twitter.com/search?q=";
    private String twitterBaseUrl = "http://www.twitter.com/";
    /**
     * When true and disabledStyles is null, text in disabled rows is drawn in android's
     * darker_gray.
     */
    public Boolean useDefaultDisabledColor = true;
    private ViewRecycledListener viewRecycledListener;
    private boolean disabledStyleEnabled = false;
    /**
     * Only two keys are read: "disItemOpacity", which must hold a Float because the Object is cast
     * to float, and "disTextColor", which must hold an Integer color. Both apply only while
     * disabledStyleEnabled is true.
     */
    private HashMap disabledStyles = null;
    private int sectionIndex = -1;
    /**
     * Indexed by getPositionForSection; getSections returns null while this array is empty.
     */
    private String[] sectionTitles = new String[0];
    /**
     * Maps a section title to its first row position. The LinkedHashMap keeps insertion order.
     */
    private HashMap<String, Integer> sectionPositions = new LinkedHashMap<>();

    //highlighted text var
    public boolean highlightEnabled = false;
    /**
     * -1 turns off the color span; any other value is used as the ARGB color of the
     * ForegroundColorSpan placed over matched words.
     */
    public int highlightColor = 1;
    /**
     * When non-null, one span with this typeface covers the whole text, and a second span with
     * sizedTypeface covers each matched word.
     */
    public Typeface highlightTypeface = null;
    public Typeface sizedTypeface = null;
    /**
     * Text size in pixels for matched words; -1 keeps the view's current size from getTextSize.
     */
    public int highlightTextSize = -1;
    /**
     * Applied only on the highlight path, before spans are placed, so span offsets refer to the
     * uppercased text.
     */
    public boolean uppercaseText = false;

    private ImageDownloadListener imageDownloadListener;
    private ImageLoadListener imageLoadListener;

    /**
     * Leaves the context, data and arrays null; getCount returns 0 while data is null.
     */
    public DataMapAdapter(){}

    /**
     * The arrays and the data list are kept by reference, not copied, and the inflater is only
     * created when the context is non-null.
     */
    public DataMapAdapter(Context context, ArrayList<HashMap<String, ?>> data,
                          int layoutResId, String[] from, int[] to, String[] types) {
        this.context = context;
        this.data = data;
        this.fromKeys = from;
        this.toViewIds = to;
        this.viewTypes = types;

        if (context != null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        this.layoutResId = layoutResId;
    }

    /**
     * The disabled set is kept by reference, so positions added by "row_enabled" cells also appear
     * in the caller's set.
     */
    public DataMapAdapter(Context context, ArrayList<HashMap<String, ?>> data,
                          int layoutResId, String[] from, int[] to, String[] types, TreeSet<Integer> disabledPositions) {
        this.context = context;
        this.data = data;
        this.disabledPositions = disabledPositions;
        this.fromKeys = from;
        this.toViewIds = to;
        this.viewTypes = types;

        if (context != null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        this.layoutResId = layoutResId;
    }

    /**
     * views maps keys of the form "index_fromKey" to maps holding "view", "type", "value",
     * "position" and "parent", as built by getView. Each entry first gets its alpha set or reset,
     * then its value is written according to its type. Most tags are matched case-insensitively,
     * but "JsonDateObject" is found with contains and "number" with startsWith.
     */
    protected void bindRow(int position, HashMap<String, HashMap> views) {
        if (views == null) {
            return;
        }

        // HashMap order is unspecified, so a position added by a "row_enabled" cell in this loop
        // only affects the opacity of views iterated after it here, and all views in later binds.
        for (String key : views.keySet()) {
            HashMap viewMap = views.get(key);
            String type = (String) viewMap.get("type");
            View targetView = (View) viewMap.get("view");
            Object value = viewMap.get("value");

            if (targetView == null) {
                continue;
            }

            // Handle disabled rows
            if (disabledPositions != null && disabledPositions.contains(position) && disabledStyleEnabled && disabledStyles != null) {
                // String values that, once lowercased, contain "host" and start with "mc" keep
                // whatever alpha the view already had. "MC Host" is left alone, but "Hostname" is
                // faded because it lacks the "mc" prefix.
                boolean checkValue = true;
                if (value instanceof String) {
                    String cmpVal = ((String) value).toLowerCase();
                    if (cmpVal.contains("host")) {
                        if (cmpVal.startsWith("mc"))
                            checkValue = false;
                    }
                }

                if (checkValue) {
                    // A missing key gives 1.0, so the row stays fully opaque. For example, 0.4f
                    // makes each bound view 40% opaque.
                    float alpha = disabledStyles.containsKey("disItemOpacity") ?
                            (float) disabledStyles.get("disItemOpacity") : 1.0f;
                    targetView.setAlpha(alpha);
                }
            } else {
                targetView.setAlpha(1.0f);
            }

            // Bind value based on type
            if (type.equalsIgnoreCase("string")) {
                // Check if the value is a Spannable, CharSequence, or String
                if (value instanceof String) {
                    CharSequence cs = (String) value;
                    setHighlightedText(targetView, cs, position);
                } else if (value instanceof Spannable) {
                    CharSequence cs = (Spannable) value;
                    setHighlightedText(targetView, cs, position);
                } else if (value instanceof SpannableString) {
                    CharSequence cs = (SpannableString) value;
                    setHighlightedText(targetView, cs, position);
                } else {
                    // String.valueOf turns a null value into the text "null", which
                    // setHighlightedText treats as empty, so a missing key shows a blank view.
                    CharSequence cs = String.valueOf(value);
                    setHighlightedText(targetView, cs, position);
                }
            } else if (type.equalsIgnoreCase("string-html") || type.equalsIgnoreCase("string-html-clickable")) {
                // Only the "-clickable" variant linkifies the text and replaces its URL spans.
                Boolean clickableEnabled = type.equalsIgnoreCase("string-html-clickable"); // html format clickable text view
                this.setHtmlText(targetView, value, position, clickableEnabled);

            } else if (type.equalsIgnoreCase("image")) {
                this.loadImage(targetView, value, position);

            } else if (type.equalsIgnoreCase("image_rounded")) {
                // The radius is given in dp and is converted to pixels inside loadRoundedImage.
                this.loadRoundedImage(targetView, value, position, 150);

            } else if (type.equalsIgnoreCase("image-download")) {
                this.loadDownloadedImage(targetView, value, position);
            } else if (type.contains("JsonDateObject")) {
                // A type such as "JsonDateObject=dd/MM/yyyy" yields the pattern "dd/MM/yyyy". With
                // no "=" the pattern stays null and setDateText uses its default.
                String[] vts = type.split("=");
                String pattern = null;
                if (vts.length > 1) {
                    pattern = vts[1];
                }
                this.setDateText(targetView, value, pattern);

            }else if (type.equalsIgnoreCase("spanned")) {
                // The value must be a Spanned or null, because any other type fails this cast.
                Spanned span = (Spanned) value;
                this.setSpannedText(targetView, span, position);

            } else if (type.equalsIgnoreCase("clickable")) {
                this.setClickable(targetView, value, position);

            } else if (type.equalsIgnoreCase("visible")) {
                this.setVisibilityVisible(targetView, value, position);

            } else if (type.equalsIgnoreCase("visible-invert")) {
                this.setVisibilityInvert(targetView, value, position);

            } else if (type.equalsIgnoreCase("visible-invisible")) {
                this.setVisibilityInvisible(targetView, value, position);

            } else if (type.equalsIgnoreCase("visible-invisible-invert")) {
                this.setVisibilityInvisibleInvert(targetView, value, position);

            } else if (type.equalsIgnoreCase("selected")) {
                this.setSelectedState(targetView, value, position);

            } else if (type.equalsIgnoreCase("backgroundColor")) {
                this.setBackgroundColorValue(targetView, value);

            } else if (type.equalsIgnoreCase("textColor")) {
                this.setTextColorValue(targetView, value);

            } else if (type.equalsIgnoreCase("tintColor")) {
                this.setTintColorValue(targetView, value);

            } else if (type.equalsIgnoreCase("textSize")) {
                this.setTextSizeValue(targetView, value);

            } else if (type.equalsIgnoreCase("enabled")) {
                this.setEnabledValue(targetView, value);

            } else if (type.equalsIgnoreCase("enabled-invert")) {
                this.setEnabledInvert(targetView, value);
            }else if (type.equalsIgnoreCase("view")){
                this.setChildView(targetView,value);
            }
            else if (type.equalsIgnoreCase("row_enabled")) {
                // A false value adds this position to disabledPositions; a true value does not
                // remove a position that was added earlier.
                this.addDisabledPosition(value, position);

            } else if (type.startsWith("number")) {
                // The whole type string is passed because setNumberText takes its format from it.
                this.setNumberText(type, targetView, value);
            }
        }
    }

    /**
     * A null span leaves the view's previous text, which on a recycled view belongs to another
     * row.
     */
    protected void setSpannedText(View targetView, Spanned span, int position) {
        if (span != null) {
            ((TextView)targetView).setText(span);
        }
    }

    /**
     * A null value or the literal text "null" gives empty text. Otherwise, with highlighting on,
     * it builds a SpannableString with an optional whole-text typeface span and, for each
     * highlight word, color and sized-typeface spans over that word's first occurrence. It then
     * applies or undoes the disabled text color, using the view's tag to remember the original
     * color.
     */
    protected void setHighlightedText(View targetView, CharSequence cs, int position){
        if(cs!=null&&!cs.equals("null")){
            if(this.highlightEnabled){
                ForegroundColorSpan cSpan = null;
                if(this.highlightColor!=-1){
                    cSpan = new ForegroundColorSpan(this.highlightColor);
                }
                TypefaceStyleSpan cspan0 = null, cspan1 = null;
                if(highlightTypeface!=null) {
                    TextView mainText = (TextView)targetView;
                    int tSize1 = (int)mainText.getTextSize();
                    // Matched words use highlightTextSize when it is zero or more, otherwise the
                    // view's own pixel size. For example, 40 on a view at 32 px draws matches at
                    // 40 and the rest at 32.
                    int tSize0 = highlightTextSize>-1?highlightTextSize:tSize1;
                    cspan0 = new TypefaceStyleSpan(this.highlightTypeface,(int)mainText.getTextSize(), mainText.getCurrentTextColor());
                    cspan1 = new TypefaceStyleSpan(this.sizedTypeface,tSize0, mainText.getCurrentTextColor());
                }
                if(this.uppercaseText){
                    cs = cs.toString().toUpperCase();
                }
                SpannableString span = new SpannableString(cs);
                // The base span runs from 0 to the full length, so the typeface and current color
                // cover all the text.
                span.setSpan(cspan0, 0, cs.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                for(int i=0;i<this.highlightWords.length;i++){
                    String word = this.highlightWords[i].toLowerCase();
                    // indexOf returns only the first match. For "Red car, red bus" and the word
                    // "Red", only offsets 0 to 3 are spanned.
                    if(cs.toString().toLowerCase().contains(word)){
                        int kPos = cs.toString().toLowerCase().indexOf(word);
                        // Exceptions from setSpan are printed and skipped, so one failing word
                        // does not stop the text from being set.
                        try{
                            if(cSpan!=null){
                                span.setSpan(cSpan, kPos, kPos + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if(cspan1!=null){
                                span.setSpan(cspan1, kPos, kPos + word.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                ((TextView)targetView).setText(span);
            }
            else{
                ((TextView)targetView).setText(cs);
            }

        }
        else{
            ((TextView)targetView).setText("");
        }

        // Disabled rows get the disabled text color, unless the text mentions "host"
        if (disabledPositions != null && disabledPositions.contains(position) && cs!=null
                && !cs.toString().toLowerCase().contains("host")) {
            if (this.useDefaultDisabledColor&&disabledStyles==null) {
                // The original text color is stored in the tag so the else branch can restore it
                // when this recycled view later binds an enabled row. Only this default-gray path
                // stores it, and only once, so a second disabled row does not store the gray.
                if(targetView.getTag()==null){
                    targetView.setTag(((TextView)targetView).getCurrentTextColor());
                }
                ((TextView)targetView).setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            } else {
                // Without the default gray path, the text color changes only when
                // disabledStyleEnabled is set and "disTextColor" is present, and no original color
                // is stored in the tag.
                if (disabledStyleEnabled && disabledStyles != null && disabledStyles.containsKey("disTextColor")) {
                    int color = (int) disabledStyles.get("disTextColor");
                    ((TextView) targetView).setTextColor(color);
                }
            }
        }
        else{
            // Restores the color saved by the disabled branch when this view now shows an enabled
            // row.
            if(targetView.getTag()!=null){
                ((TextView)targetView).setTextColor(((Integer) targetView.getTag()).intValue());
            }
        }
    }

    /**
     * Only View values are used: the container's children are replaced by that view. Other values
     * leave the container as it is, and failures such as a non-ViewGroup target or a child that
     * already has a parent are printed.
     */
    protected void setChildView(View targetView, Object value) {
        if (value instanceof View) {
            try {
                ViewGroup rootView = (ViewGroup) targetView;
                if(rootView.getChildCount()>0){
                    rootView.removeAllViews();
                }
                rootView.addView((View)value);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Conversion shared by the flag setters: a String counts as true only if it parses to 1, a
     * Boolean is used directly, and an Integer counts as true only if it equals 1. A null or other
     * type keeps the default. A non-numeric String throws NumberFormatException out of getView.
     */
    protected void setClickable(View targetView, Object value, int position) {
        Boolean clickable = true;

        if (value instanceof String) {
            clickable = Integer.parseInt((String) value) == 1;
        }

        if (value instanceof Boolean) {
            clickable = (Boolean) value;
        }

        if (value instanceof Integer) {
            clickable = (Integer) value == 1;
        }

        targetView.setClickable(clickable);
    }

    /**
     * A String is parsed as HTML, a Spanned is used as is, and anything else clears the text. The
     * disabled color is then applied or restored as in setHighlightedText. For clickable cells,
     * links are added, and their URL spans are replaced by spans that report clicks to
     * linkClickListener.
     */
    protected void setHtmlText(View targetView, Object value, int position, boolean clickableEnabled) {
        Spanned span = null;
        if (value instanceof String) {
            // Convert String to HTML formatted string
            span = Html.fromHtml(((String) value).replace("\n", "<br>"));
        }
        // This check runs after the String branch, so a value that is both a String and a Spanned
        // could not reach it; any Spanned value is taken directly.
        if (value instanceof Spanned) {
            span = (Spanned) value;
        }
        if(span!=null){
            ((TextView)targetView).setText(span);
        }
        else{
            ((TextView)targetView).setText("");
        }

        if (disabledPositions != null && disabledPositions.contains(position) && value!=null) {
            if (this.useDefaultDisabledColor&&disabledStyles==null) {
                // Kept as in setHighlightedText, so an enabled row bound later gets it back.
                if(targetView.getTag()==null){
                    targetView.setTag(((TextView)targetView).getCurrentTextColor());
                }
                ((TextView)targetView).setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            } else {
                if (disabledStyleEnabled && disabledStyles != null && disabledStyles.containsKey("disTextColor")) {
                    int color = (int) disabledStyles.get("disTextColor");
                    ((TextView) targetView).setTextColor(color);
                }
            }
        }
        else if(targetView.getTag() instanceof Integer){
            ((TextView)targetView).setTextColor(((Integer) targetView.getTag()).intValue());
        }

        // Handle clickable text
        if(clickableEnabled){
            TextView v = (TextView)targetView;
            // Linkify runs first so the replacement step below also converts the links it has just
            // added.
            CommonUtils.linkifyTextDefault(v, true, true, true, twitterBaseUrl,twitterSearchUrl);
            // Set movement method to handle link clicks
            v.setMovementMethod(LinkMovementMethod.getInstance());
            // Replace URLSpan with custom StyledClickableSpan
            Spannable newSpannableString = CommonUtils.replaceCharacterStyles((Spanned) v.getText(), URLSpan.class, new CommonUtils.UrlSpanConverter(linkEnabledMap, linkClickListener), linkParams);
            v.setText(newSpannableString);
        }
    }

    /**
     * A String id with a listener set is handed to the listener and nothing else happens. Without
     * a listener, or for a non-String value, a debug message is logged. A non-String value bound
     * to an ImageView also clears its drawable.
     */
    protected void loadDownloadedImage(View targetView, Object value, Integer position) {
        if (value instanceof String) {
            String imageId = (String) value;
            if (imageDownloadListener != null) {
                imageDownloadListener.requestImageDownload(targetView, imageId, position);
                return;
            }
        }
        else if(targetView instanceof ImageView){
            ((ImageView)targetView).setImageDrawable(null);
        }
        Log.d(getClass().getSimpleName(), "setImageDownloadListener is needed to process \"image-download\"");
    }

    /**
     * Mirrors loadImage but rounds corners through a Picasso transformation. A String tag on the
     * ImageView names a mipmap placeholder, and getIdentifier returns 0 when it is not found. An
     * Integer value is a resource id, and a Drawable or Bitmap is shown directly. An empty String
     * falls back to the placeholder, an "http" prefix loads from the network, and any other String
     * names a file under the app's external storage folder.
     */
    protected void loadRoundedImage(View targetView, Object value, Integer position, int radius) {
        ImageView imageView = (ImageView) targetView;
        Integer nativeLocalImageId = 0;

        // Check for placeholder in tag
        if (imageView.getTag() != null && imageView.getTag() instanceof String) {
            String placeholderName = (String) imageView.getTag();
            nativeLocalImageId =
                    context.getResources().getIdentifier(placeholderName, "mipmap", context.getPackageName());
        }

        if (value != null) {
            if (value instanceof Integer) {
                nativeLocalImageId = (Integer) value;
                imageView.setImageResource(nativeLocalImageId);
                return;
            }

            if (!(value instanceof String)) {
                if (value instanceof Drawable) {
                    imageView.setImageDrawable((Drawable) value);
                    return;
                }

                if (value instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap) value);
                    return;
                }

                // Only Integer, Drawable, Bitmap and String values are accepted; any other type
                // throws IllegalArgumentException from getView.
                throw new IllegalArgumentException("Unsupported image type");
            }

            String imageSource = (String) value;

            // Skip empty strings
            if (imageSource.equalsIgnoreCase("")) {
                if (nativeLocalImageId > 0) {
                    imageView.setImageResource(nativeLocalImageId);
                    return;
                }
                imageView.setImageDrawable(null);
            }
            else {

                // Converts dp to pixels with the display density. For example, 150 dp at density
                // 2.0 gives 300 px.
                int CORNER_RADIUS = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, radius, context.getResources().getDisplayMetrics()
                );

                CommonUtils.RoundedCornersTransformation transformation = new CommonUtils.RoundedCornersTransformation(CORNER_RADIUS, 0);

                // Handle network images
                if (imageSource.startsWith("http")) {
                    // nativeLocalImageId is reassigned above, so it cannot be captured by the
                    // anonymous callback; this copy is captured instead.
                    Integer defaultImageId = nativeLocalImageId;

                    Callback callback = new Callback() {
                        @Override
                        public void onSuccess() {
                            if (imageLoadListener != null) {
                                imageLoadListener.onImageLoaded(imageView.getDrawable(), imageView, position);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (defaultImageId > 0) {
                                imageView.setImageResource(defaultImageId);
                                return;
                            }
                            imageView.setImageDrawable(null);
                        }
                    };

                    // The placeholder is used both while loading and on error only when it
                    // resolved to a real id; otherwise the image stays empty until Picasso
                    // delivers.
                    final RequestCreator urlDraw = (defaultImageId > 0)?
                            Picasso.get().load(imageSource)
                                  .transform(transformation)
                                  .placeholder(defaultImageId).error(defaultImageId):
                            Picasso.get().load(imageSource)
                                  .transform(transformation);

                    urlDraw.into(imageView, callback);
                }
                // Handle local external storage images
                else {
                    // A missing file or unmounted storage leaves no earlier row's image behind.
                    imageView.setImageDrawable(null);
                    // Check if external storage is mounted
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String externalStoragePathBase = String.format("/Android/data/%s/", context.getPackageName());
                        Log.d(getClass().getName(), externalStoragePathBase);

                        // The file path is the external storage root plus
                        // "/Android/data/<package>/" plus the value, so a value of "img/a.png"
                        // resolves inside that package folder.
                        File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                                externalStoragePathBase + imageSource);

                        if (imageFile.exists()) {
                            // The local file load has no callback, so imageLoadListener is not
                            // told about local images.
                            RequestCreator savedDraw = (nativeLocalImageId > 0)
                                    ? Picasso.get().load(imageFile)
                                        .transform(transformation)
                                        .placeholder(nativeLocalImageId)
                                    : Picasso.get().load(imageFile)
                                        .transform(transformation);

                            savedDraw.into(imageView);
                        }
                    }
                }
            }
        }
        else if (nativeLocalImageId > 0) {
            imageView.setImageResource(nativeLocalImageId);
        }
        else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * A null value leaves the view's text unchanged. A JsonObject contributes the string under its
     * first member name that matches "date", as found by CommonUtils.findFirstMatchCase, and a
     * String is used directly. The source is always parsed as year-month-day and then formatted
     * with the given pattern, or with the default pattern when none is given.
     */
    protected void setDateText(View targetView, Object value, String format) {
        if (value != null) {
            if(format==null){
                format = "yyyy-MM-dd HH:mm:ss";
            }
            String dateString = null;
            if (value instanceof com.eclipsesource.json.JsonObject) {
                com.eclipsesource.json.JsonObject json = (com.eclipsesource.json.JsonObject) value;
                Iterator it = json.iterator();
                String arg = CommonUtils.findFirstMatchCase(it,"date",true);
                if(arg!=null&&json.get(arg)!=null){
                    dateString = json.get(arg).asString();
                }
            } else if (value instanceof String) {
                dateString = (String) value;
            }
            // A null or unparseable date string throws inside this block; the exception is printed
            // and the old text stays. Parsing reads only the leading year-month-day part, so any
            // time after it is dropped and the default pattern shows 00:00:00.
            try {
                // Parse the source date
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Format the date as needed
                SimpleDateFormat desiredFormat = new SimpleDateFormat(format, Locale.getDefault());
                // Parse the source date
                Date date = originalFormat.parse(dateString);
                // Format the date as needed
                String arrangedDate = desiredFormat.format(date);
                ((TextView)targetView).setText(arrangedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is invoked by getView after every row bind, with the same view maps bindRow
     * used.
     */
    public void setViewRecycledListener(ViewRecycledListener vrl){
        this.viewRecycledListener=vrl;
    }

    /**
     * Uses the same value conversion as setClickable. Only a false result changes anything, by
     * adding the position.
     */
    protected void addDisabledPosition(Object value, Integer position) {
        Boolean itemEnabledFlag = true;

        if (value instanceof String) {
            itemEnabledFlag = Integer.parseInt((String) value) == 1;
        }

        if (value instanceof Boolean) {
            itemEnabledFlag = (Boolean) value;
        }

        if (value instanceof Integer) {
            itemEnabledFlag = (Integer) value == 1;
        }

        if (!itemEnabledFlag) {
            disabledPositions.add(position);
        }
    }

    /**
     * The value goes through String.valueOf and Double.parseDouble, so an Integer 3 becomes 3.0,
     * and "number-%.1f" shows "3.0". A null value becomes the text "null" and throws
     * NumberFormatException.
     */
    protected void setNumberText(String type, View targetView, Object value) {
        String formattedNumberValue;
        // Handle custom format if specified

        if (type.contains("-")) {
            // parts[1] is only the text between the first and second dash, so a format that itself
            // contains a dash is cut there.
            String[] parts = type.split("\\-");
            formattedNumberValue = String.format(parts[1], Double.parseDouble(String.valueOf(value)));
        } else {
            // With no dash, the whole type string is the format, so its leading "number" text
            // appears in the output.
            formattedNumberValue = String.format(type, Double.parseDouble(String.valueOf(value)));
        }

        // Set the formatted number to the TextView
        if (targetView instanceof TextView) {
            ((TextView) targetView).setText(formattedNumberValue);
        }
    }

    /**
      * setData(): overloaded function to update the data and the alt layout positions
    */
    public void setData(ArrayList<HashMap<String, ?>> data, TreeSet<Integer> altViewPositions, boolean clearData) {
        // Passing null for the disabled positions keeps the current set, because updateData only
        // replaces or extends non-null sets.
        setDataAndPositions(data, altViewPositions, clearData, null);
    }

    /**
      * setDataAndPositions(): updates the data, the alt layout positions and the disabled positions
    */
    public void setDataAndPositions(ArrayList<HashMap<String, ?>> data, TreeSet<Integer> altViewPositions, boolean clearData, TreeSet<Integer> disabledPositions) {
        updateData(data, altViewPositions, clearData, disabledPositions, true);
    }

    /**
      * updateData(): function to update the data, the alt layout positions and the disabled positions
    */
    public void updateData(ArrayList<HashMap<String, ?>> data, TreeSet<Integer> altViewPositions,
                           boolean clearData, TreeSet<Integer> disabledPositions, boolean notify) {
        // With clearData, the new list and any non-null position sets replace the old ones by
        // reference, and null sets keep the old positions against the new indexes. Otherwise rows
        // are appended to the current list and positions are merged as given. Those positions must
        // already count the existing rows: with 20 rows present, a second appended row that should
        // be disabled is position 21.
        if (clearData) {
            this.data = data;
            if (altViewPositions != null) {
                this.altViewPositions = altViewPositions;
            }
            if (disabledPositions != null) {
                this.disabledPositions = disabledPositions;
            }
        } else {
            this.data.addAll(data);
            if (altViewPositions != null){
                this.altViewPositions.addAll(altViewPositions);
            }
            if (disabledPositions != null) {
                this.disabledPositions.addAll(disabledPositions);
            }
        }

        // Passing false lets a caller make several updates and notify the list once.
        if (notify) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * The position must lie within the current list, or set throws. The disabled and alt position
     * sets are left as they are.
     */
    public void replaceItem(HashMap<String, ?> data, int position) {
        this.data.set(position, data);
        notifyDataSetChanged();
    }

    /**
     * Takes effect for rows bound afterwards, and only together with a non-null disabledStyles
     * map.
     */
    public void setDisabledStyleEnabled(boolean enabled) {
        this.disabledStyleEnabled = enabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returns true regardless of disabledPositions; the per-row answer comes from isEnabled.
        return true;
    }

    protected void setTextSizeValue(View targetView, Object value) {
        if (!(targetView instanceof TextView)) {
            return;
        }

        // Only Float values are applied, and TextView.setTextSize(float) reads them as scaled
        // pixels, so 14f means 14 sp.
        if (value instanceof Float) {
            ((TextView) targetView).setTextSize((Float) value);
        }
    }

    /**
     * Uses the same value conversion as setClickable; a null value keeps the default and shows the
     * view. False hides it with GONE, which frees its layout space.
     */
    protected void setVisibilityVisible(View targetView, Object value, int position) {
        Boolean visibilityFlag = true;

        if (value instanceof String) {
            visibilityFlag = Integer.parseInt((String) value) == 1;
        }

        if (value instanceof Boolean) {
            visibilityFlag = (Boolean) value;
        }

        if (value instanceof Integer) {
            visibilityFlag = (Integer) value == 1;
        }

        if (!visibilityFlag) {
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A target that is not an ImageView gets the value as its background Drawable, and a failed
     * cast is printed. ImageViews follow the same value rules as loadRoundedImage. Picasso loads
     * here use RGB_565, which takes 2 bytes per pixel instead of 4 and has no alpha channel.
     */
    protected void loadImage(View targetView, Object value, Integer position) {
        if (!(targetView instanceof ImageView)) {
            try{
                CommonUtils.setBackgroundCompat(targetView, (Drawable) value);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return;
        }

        ImageView imageView = (ImageView) targetView;
        // A String tag on the ImageView names a mipmap used as placeholder. getIdentifier returns
        // 0 when no such mipmap exists, which disables the placeholder.
        Integer nativeLocalImageId = 0;

        // Check for placeholder in tag
        if (imageView.getTag() != null && imageView.getTag() instanceof String) {
            String placeholderName = (String) imageView.getTag();
            nativeLocalImageId =
                    context.getResources().getIdentifier(placeholderName, "mipmap", context.getPackageName());
        }

        if (value != null) {
            if (value instanceof Integer) {
                nativeLocalImageId = (Integer) value;
                imageView.setImageResource(nativeLocalImageId);
                return;
            }

            if (!(value instanceof String)) {
                if (value instanceof Drawable) {
                    imageView.setImageDrawable((Drawable) value);
                    return;
                }

                if (value instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap) value);
                    return;
                }

                // Only Integer, Drawable, Bitmap and String values are accepted; any other type
                // throws out of getView.
                throw new IllegalArgumentException("Unsupported image type");
            }

            String imageSource = (String) value;

            // Skip empty strings
            if (imageSource.equalsIgnoreCase("")) {
                if (nativeLocalImageId > 0) {
                    imageView.setImageResource(nativeLocalImageId);
                    return;
                }
                imageView.setImageDrawable(null);
            }
            else {
                // Handle network images
                if (imageSource.startsWith("http")) {
                    // This copy exists because nativeLocalImageId is reassigned above and cannot
                    // be captured by the callback.
                    Integer defaultImageId = nativeLocalImageId;

                    Callback callback = new Callback() {
                        @Override
                        public void onSuccess() {
                            if (imageLoadListener != null) {
                                imageLoadListener.onImageLoaded(imageView.getDrawable(), imageView, position);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (defaultImageId > 0) {
                                imageView.setImageResource(defaultImageId);
                                return;
                            }
                            imageView.setImageDrawable(null);
                        }
                    };

                    // The placeholder serves both while loading and on error only when it resolved
                    // to a real id.
                    final RequestCreator urlDraw = (defaultImageId > 0)?
                            Picasso.get().load(imageSource)
                                    .config(Bitmap.Config.RGB_565)
                                    .placeholder(defaultImageId).error(defaultImageId):
                            Picasso.get().load(imageSource)
                                    .config(Bitmap.Config.RGB_565);

                    urlDraw.into(imageView, callback);
                }
                // Handle local external storage images
                else {
                    // A missing file or unmounted storage leaves no earlier row's image behind.
                    imageView.setImageDrawable(null);
                    // Check if external storage is mounted
                    String externalStoragePathBase = String.format("/Android/data/%s/", context.getPackageName());

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                                externalStoragePathBase + imageSource);

                        if (imageFile.exists()) {
                            // Local loads get the placeholder but no error image and no callback,
                            // so imageLoadListener is not called for them.
                            RequestCreator savedDraw = (nativeLocalImageId > 0)
                                    ? Picasso.get().load(imageFile)
                                    .config(Bitmap.Config.RGB_565)
                                    .placeholder(nativeLocalImageId)
                                    : Picasso.get().load(imageFile)
                                    .config(Bitmap.Config.RGB_565);

                            savedDraw.into(imageView);
                        }
                    }
                }
            }
        }
        else if (nativeLocalImageId > 0) {
            imageView.setImageResource(nativeLocalImageId);
        }
        else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Inverse of setVisibilityVisible: a value of 1, "1" or true hides the view with GONE. A null
     * value keeps the default and shows it.
     */
    protected void setVisibilityInvert(View targetView, Object value, int position) {
        Boolean visibilityFlag = true;

        if (value instanceof String) {
            visibilityFlag = Integer.parseInt((String) value) != 1;
        }

        if (value instanceof Boolean) {
            visibilityFlag = !(Boolean) value;
        }

        if (value instanceof Integer) {
            visibilityFlag = (Integer) value != 1;
        }

        if (!visibilityFlag) {
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-Integer value leaves the background set by whichever row last used this recycled view.
     */
    protected void setBackgroundColorValue(View targetView, Object value) {
        if (value instanceof Integer) {
            targetView.setBackgroundColor((Integer) value);
        }
    }

    /**
     * Like setVisibilityVisible, but a false value uses INVISIBLE, so the view keeps its layout
     * space.
     */
    protected void setVisibilityInvisible(View targetView, Object value, int position) {
        Boolean visibilityFlag = true;

        if (value instanceof String) {
            visibilityFlag = Integer.parseInt((String) value) == 1;
        }

        if (value instanceof Boolean) {
            visibilityFlag = (Boolean) value;
        }

        if (value instanceof Integer) {
            visibilityFlag = (Integer) value == 1;
        }

        if (!visibilityFlag) {
            targetView.setVisibility(View.INVISIBLE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applied only when the value is an Integer and the target is a TextView; otherwise the
     * previous color stays.
     */
    protected void setTextColorValue(View targetView, Object value) {
        if (value instanceof Integer) {
            if (targetView instanceof TextView) {
                ((TextView) targetView).setTextColor((Integer) value);
            }
        }
    }

    /**
     * A value of 1, "1" or true makes the view INVISIBLE while keeping its space; a null value
     * leaves it visible.
     */
    protected void setVisibilityInvisibleInvert(View targetView, Object value, int position) {
        Boolean visibilityFlag = true;

        if (value instanceof String) {
            visibilityFlag = Integer.parseInt((String) value) != 1;
        }

        if (value instanceof Boolean) {
            visibilityFlag = !(Boolean) value;
        }

        if (value instanceof Integer) {
            visibilityFlag = (Integer) value != 1;
        }

        if (!visibilityFlag) {
            targetView.setVisibility(View.INVISIBLE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ImageView.setColorFilter(int) tints with SRC_ATOP mode. A non-Integer value leaves the
     * previous tint in place.
     */
    protected void setTintColorValue(View targetView, Object value) {
        if (value instanceof Integer) {
            if (targetView instanceof ImageButton) {
                ((ImageButton) targetView).setColorFilter((Integer) value);
            } else if (targetView instanceof ImageView) {
                ((ImageView) targetView).setColorFilter((Integer) value);
            }
        }
    }

    /**
     * Uses the same conversion as setClickable, so a null value enables the view.
     */
    protected void setEnabledValue(View targetView, Object value) {
        Boolean enabledFlag = true;

        if (value instanceof String) {
            enabledFlag = Integer.parseInt((String) value) == 1;
        }

        if (value instanceof Boolean) {
            enabledFlag = (Boolean) value;
        }

        if (value instanceof Integer) {
            enabledFlag = (Integer) value == 1;
        }

        targetView.setEnabled(enabledFlag);
    }

    /**
     * Sets the selected state, where null means not selected, then may swap the image using a
     * String tag of the form "x:nameA|y:nameB". Below API 21, nameA, if it starts with "ic_", is
     * loaded as a VectorDrawableCompat. It is then combined in a StateListDrawable that shows it
     * when selected and the current drawable otherwise. From API 21 the drawable named nameB is
     * set directly.
     */
    protected void setSelectedState(View targetView, Object value, int position) {
        Boolean selectedFlag = false;

        if (value instanceof String) {
            selectedFlag = Integer.parseInt((String) value) == 1;
        }

        if (value instanceof Boolean) {
            selectedFlag = (Boolean) value;
        }

        if (value instanceof Integer) {
            selectedFlag = (Integer) value == 1;
        }

        targetView.setSelected(selectedFlag);

        try {
            Object tag = targetView.getTag();
            String tagStr = null;

            if (tag != null && targetView.getTag() instanceof String) {
                tagStr = (String) targetView.getTag();
            }

            if (tagStr != null) {
                // A tag lacking the part for the running API level, or lacking a ':' in it, throws
                // an index exception that the catch below prints.
                String[] tagParams = tagStr.split("\\|");
                int imgResId = 0;
                int strokeResId = 0;

                if (Build.VERSION.SDK_INT < 21) {
                    // Handle older Android versions
                    String[] vectorConfig = tagParams[0].split(":");
                    String strName = vectorConfig[1];

                    if (strName.startsWith("ic_")) {
                        strokeResId = context.getResources().getIdentifier(strName, "drawable", context.getPackageName());

                        if (strokeResId != 0) {
                            VectorDrawableCompat vectorDrawable =
                                    VectorDrawableCompat.create(context.getResources(), strokeResId, null);

                            Drawable drawable = null;

                            if (targetView instanceof ImageButton) {
                                drawable = ((ImageButton) targetView).getDrawable();
                            } else if (targetView instanceof ImageView) {
                                drawable = ((ImageView) targetView).getDrawable();
                            }

                            StateListDrawable stateListDrawable = new StateListDrawable();
                            // The selected state is added first because StateListDrawable uses the
                            // first matching state set, and the empty set matches everything.
                            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, vectorDrawable);
                            stateListDrawable.addState(new int[]{}, drawable);

                            if (targetView instanceof ImageButton) {
                                ((ImageButton) targetView).setImageDrawable(stateListDrawable);
                            } else if (targetView instanceof ImageView) {
                                ((ImageView) targetView).setImageDrawable(stateListDrawable);
                            }
                        }
                    }
                } else {
                    // Handle newer Android versions
                    String[] fillConfig = tagParams[1].split(":");
                    String fillName = fillConfig[1];

                    imgResId = context.getResources().getIdentifier(fillName, "drawable", context.getPackageName());

                    if (imgResId != 0) {
                        if (targetView instanceof ImageButton) {
                            ((ImageButton) targetView).setImageResource(imgResId);
                        } else if (targetView instanceof ImageView) {
                            ((ImageView) targetView).setImageResource(imgResId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of 1, "1" or true disables the view; null or other types leave it enabled.
     */
    protected void setEnabledInvert(View targetView, Object value) {
        Boolean enabledFlag = true;

        if (value instanceof String) {
            enabledFlag = Integer.parseInt((String) value) != 1;
        }

        if (value instanceof Boolean) {
            enabledFlag = !(Boolean) value;
        }

        if (value instanceof Integer) {
            enabledFlag = (Integer) value != 1;
        }

        targetView.setEnabled(enabledFlag);
    }

    @Override
    public int getCount() {
        // Returns 0 while data is null, so the list shows no rows before data is set.
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. Filter runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();  //result

                // An empty constraint returns originalData itself, not a copy.
                if (constraint == null || constraint.length() == 0 || constraint == "") {    //case 1

                    filterResults.values = originalData;
                    filterResults.count = originalData.size();

                } else {       // case 2

                    ArrayList<HashMap<String, ?>> matchingRows = new ArrayList<HashMap<String, ?>>();

                    int originalSize = originalData.size();
                    for (int i = 0; i < originalSize; i++) {
                        HashMap<String, ?> row = originalData.get(i);
                        // Rows without "search_name" never match. Matching is a case-insensitive
                        // substring test, so "an" matches "Banana".
                        if (row.containsKey("search_name")) {
                            String sName = (String) row.get("search_name");
                            if (sName.toLowerCase().contains(((String) constraint).toLowerCase())) {
                                matchingRows.add(row);//filter items
                            }
                        }
                    }

                    filterResults.values = matchingRows;
                    filterResults.count = matchingRows.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                if (constraint == null || constraint.length() == 0 || constraint == "") {    //case 1

                    // The clone keeps later filter runs from changing the backup set.
                    altViewPositions = (TreeSet<Integer>) backupAltPositions.clone();

                } else {       // case 2

                    altViewPositions.clear();
                }

                // After an empty constraint, data is the same list as originalData, so rows
                // appended later through updateData also go into originalData.
                data = (ArrayList<HashMap<String, ?>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws rather than returning null.
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever filtering or data updates shift rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 1 for alternate rows and type 0 for all others, matching the two types
        // declared by getViewTypeCount.
        return (altViewPositions != null && altViewPositions.contains(position)) ? 1 : 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex selects a title from sectionTitles, and that title is looked up in
        // sectionPositions to get its starting row.
        if (sectionPositions != null && sectionPositions.size() > 0) {
            return sectionPositions.get(sectionTitles[sectionIndex]);
        } else
            return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns null rather than an empty array when no titles are set.
        if (sectionTitles != null && sectionTitles.length > 0) {
            return sectionTitles;
        } else
            return null;
    }

    /**
     * Builds or reuses a row, then binds it. A new row is inflated from secondaryLayoutId for
     * alternate positions, from layoutResId, or from the row's "layoutID" when layoutResId is -1.
     * Its views are collected into a ViewHolder stored in the row's tag. A recycled row reuses its
     * holder and only refreshes values, types and positions. bindRow then writes the values, and
     * the recycle listener runs last.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, ?> dataMap = data.get(position);
        View rowView = null;
        String[] from = fromKeys;
        String[] types = viewTypes;
        int[] to = toViewIds;
        int count = to.length;

        // A null row map yields a null view.
        if (dataMap == null) {
            return null;
        }

        ViewHolder holder;
        // Rows naming their own layouts share a view type, so each is inflated anew.
        if (convertView == null || layoutResId == -1) {
            if (getItemViewType(position) == 1) {
                try {
                    // Inflation failures, including Errors such as running out of memory, are
                    // printed and yield a null row.
                    rowView = inflater.inflate(secondaryLayoutId, null);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (Error err) {
                    err.printStackTrace();
                    return null;
                }
            } else {
                if (layoutResId == -1) {
                    // A row without "layoutID" leaves rowView null, so nothing is bound and
                    // getView returns null.
                    if (dataMap.containsKey("layoutID")) {
                        try {
                            int id = (Integer) dataMap.get("layoutID");
                            rowView = inflater.inflate(id, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                } else {
                    try {
                        rowView = inflater.inflate(layoutResId, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            holder = new ViewHolder();

            if (rowView != null) {
                HashMap<String, HashMap> viewMaps = new HashMap<String, HashMap>();

                for (int i = 0; i < count; i++) {
                    View v = rowView.findViewById(to[i]);
                    if (v != null) {
                        // The index prefix keeps entries distinct when one data key feeds several
                        // views. For example, fromKeys {"name","name"} gives "0_name" and
                        // "1_name".
                        String key = i + "_" + from[i];
                        HashMap map = new HashMap();
                        map.put("view", v);
                        map.put("type", types[i]);
                        // A key missing from the row map stores null, which each setter handles
                        // with its own default.
                        map.put("value", dataMap.get(from[i]));
                        map.put("position", position);
                        map.put("parent", rowView);
                        viewMaps.put(key, map);
                    }
                }
                holder.views = viewMaps;
                // The holder lives in the row view's own tag; child view tags stay free for the
                // placeholder and color uses above.
                rowView.setTag(holder);
            }
        } else {
            // ListView recycles rows by view type, so an alternate row gets back a holder built
            // from the secondary layout. Only views found when the row was inflated are refreshed.
            holder = (ViewHolder) convertView.getTag();
            HashMap<String, HashMap> viewMaps = holder.views;
            for (int i = 0; i < count; i++) {
                String key = i + "_" + from[i];
                if (viewMaps.get(key) != null) {
                    HashMap map = viewMaps.get(key);
                    map.put("type", types[i]);
                    map.put("value", dataMap.get(from[i]));
                    map.put("position", position);
                    map.put("parent", convertView);
                    viewMaps.put(key, map);
                }
            }
            holder.views = viewMaps;
            rowView = convertView;
        }

        // Bind the data to the views
        bindRow(position, holder.views);
        if (viewRecycledListener != null) {
            // Runs after bindRow, so the listener can adjust or override what binding set on the
            // same views.
            viewRecycledListener.onViewRecycled(holder.views, position);
        }

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 covers rows from layoutResId or per-row layouts, and type 1 covers rows from
        // secondaryLayoutId.
        return 2;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, so an AdapterView never switches to its empty view even with
        // zero rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Alternate rows are never enabled; other rows are enabled unless their position is in
        // disabledPositions.
        return (getItemViewType(position) == 1)
                ? false
                : (disabledPositions == null || disabledPositions.size() <= 0
                || !disabledPositions.contains(position) ? true : false);
    }

    /**
     * Holds a row's view maps, keyed "index_fromKey", so a recycled row can be rebound without
     * looking up its views again.
     */
    static class ViewHolder {
        HashMap<String, HashMap> views = new HashMap<String, HashMap>();
    }

    /**
     * Listener called after the views of a row have been bound
     */
    public interface ViewRecycledListener {
        /**
         * items is the row holder's map of view entries, each with "view", "type", "value",
         * "position" and "parent" keys.
         */
        void onViewRecycled(HashMap items, Integer position);
    }
}
