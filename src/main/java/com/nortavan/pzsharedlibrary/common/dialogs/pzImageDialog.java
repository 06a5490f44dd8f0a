/*
 * Shows one image full screen in a dialog, with zoom and tap handling from PhotoViewAttacher, an
 * optional title and linked description in top and bottom bars, and an optional action button.
 * Callers set the image, text, source and action button through the setters before the view is
 * created, because onCreateView reads those fields once. onCreateView wires the views, starts the
 * image load and starts the five-second auto-fade. Taps on the image cancel the pending fade and
 * toggle the bars through showHideBars. Links in the description become StyledClickableSpan
 * objects whose clicks come back to onClick, which opens the URL in a WebViewDialog sized to the
 * screen.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.nortavan.pzsharedlibrary.common.ResourceIds;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.StyledClickableSpan;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class pzImageDialog extends DialogFragment implements StyledClickableSpan.SpanClickListener {

    private ProgressBar mProgressBar;

    /**
     * Callback for the action button; it receives whatever getDialog returns at click time.
     */
    public interface ActionClickListener {
        void onActionClick(Dialog dialog);
    }

    private ActionClickListener pHandler;

    private Boolean showActionButton = false;
    private String userName;
    private String source;
    private ImageButton actionButton;
    private RelativeLayout topBarView;
    private RelativeLayout botBarView;
    private String message;
    private String imageURL;
    /**
     * Zero means no drawable resource; onCreateView starts a resource load only when this is
     * nonzero.
     */
    private int imageResource;
    private TextView dialogTitle;
    private TextView dialogDesc;
    private PhotoViewAttacher mAttacher;
    private ImageView imageView;
    /**
     * The pending auto-hide. startFadeHandler replaces it and the handler on every call, and the
     * tap listener and onDestroyView use both to cancel it.
     */
    private Runnable mFadeRunnable;

    private StyledClickableSpan.SpanClickListener mListener;
    private boolean isDialog = false;
    private Handler mFadeHandler;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(String url) {
        // Only the text around the first "#" is kept, and the "#" becomes "%23" so it stays part
        // of the path: "x.com/search/a#b" becomes "x.com/search/a%23b". With "@" instead, the two
        // halves are joined without it. A trailing "#" or "@" leaves an empty second half.
        if (url.contains("#")) {
            url = String.format("%s%s", url.split("#", -1)[0], "%23" + url.split("#", -1)[1]);
        } else if (url.contains("@")) {
            url = String.format("%s%s", url.split("@", -1)[0], url.split("@", -1)[1]);
        }

        System.out.println(url);

        // Each link click builds and shows a new full-screen web dialog; this method keeps no
        // reference to it afterwards.
        WebViewDialog webViewDialog = new WebViewDialog(getActivity(), ResourceIds.StyleIds.pzFullScreenDialog, ResourceIds.LayoutIds.dialog_webview);
        webViewDialog.setUrl(url);
        webViewDialog.show();

        // fix dialog size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Point size = new Point();
        if (this.getActivity() != null) {
            Display display = ((WindowManager) this.getActivity().getSystemService(this.getActivity().WINDOW_SERVICE)).getDefaultDisplay();
            display.getSize(size);
        }
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;

        // The theme's action bar height, in pixels, is taken off the screen height below. If the
        // attribute does not resolve, or anything throws, it stays 0.
        try {
            if (this.getActivity() != null && this.getActivity().getTheme() != null) {
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
        }
        // Example: a 1080x1920 screen with a 168-pixel action bar gives a window 1080 wide and
        // 1920 - 168 + 50 = 1802 high. Any exception here leaves the web dialog at its default
        // size.
        try {
            lp.copyFrom(webViewDialog.getWindow().getAttributes());
            lp.width = size.x;
            lp.height = size.y - actionBarHeight + 50;
            webViewDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless full-screen style is set here, before onCreateDialog builds the dialog, so
        // that it takes effect.
        setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.pzFullScreenDialog);
        // Links built in onCreateView carry this listener, so their clicks reach onClick above.
        mListener = this;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The up/down enter and exit animation is set on the window attributes of the dialog the
        // superclass built.
        dialog.getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.pzDialogAnimationUpDown;
        isDialog = true;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.LayoutIds.dialog_imageview, container, false);
        try {
            imageView = rootView.findViewById(ResourceIds.ViewIds.pz_imagedialog_image);
            dialogTitle = rootView.findViewById(ResourceIds.ViewIds.pz_imagedialog_title);
            dialogDesc = rootView.findViewById(ResourceIds.ViewIds.pz_imagedialog_desc);
            topBarView = rootView.findViewById(ResourceIds.ViewIds.pz_imagedialog_top);
            botBarView = rootView.findViewById(ResourceIds.ViewIds.pz_imagedialog_bottom);
            actionButton = rootView.findViewById(ResourceIds.ViewIds.pz_imagedialog_action_btn);
            mProgressBar = rootView.findViewById(ResourceIds.ViewIds.pz_imagedialog_progress_bar);

            // The spinner stays up until a load succeeds. If neither an image URL nor a resource
            // id was set, nothing hides it.
            mProgressBar.setVisibility(View.VISIBLE);

            // A failed load dismisses the whole dialog. On success the image view is stretched to
            // match its parent in both directions and the spinner is removed.
            if (imageURL != null)
                Picasso.get().load(imageURL).config(Bitmap.Config.RGB_565).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        imageView.requestLayout();
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        dismiss();
                    }
                });

            // The same handling as the URL load, applied to a drawable resource id.
            if (imageResource != 0)
                Picasso.get().load(imageResource).config(Bitmap.Config.RGB_565).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        imageView.requestLayout();
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        dismiss();
                    }
                });
            // PhotoViewAttacher adds pinch-zoom and pan to the plain ImageView, and its tap
            // callback is where the bars are toggled by hand.
            mAttacher = new PhotoViewAttacher(imageView);
            mAttacher.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // An opaque bottom bar means the bars are showing, so passing true hides them.
                    // At any lower alpha, including mid-fade, the tap shows them. Removing the
                    // pending runnable first keeps the auto-fade from hiding bars the user just
                    // brought back.
                    boolean areBarsHidden = botBarView.getAlpha() == 1.0f;
                    mFadeHandler.removeCallbacks(mFadeRunnable);
                    showHideBars(areBarsHidden);
                }
            });

            // The bars need both a title and a message. With either one missing, both bars are
            // removed from the layout.
            if (userName != null && message != null) {
                dialogTitle.setText(userName);
                // The message is parsed as HTML, so its tags become spans before any linking.
                dialogDesc.setText(Html.fromHtml(message));
                // The source only picks the base URLs. A source containing "instagram" gets
                // profile links only, one containing "facebook" gets hashtag links only, and any
                // other source gets both, pointing at twitter profile and search pages.
                if (source != null) {
                    String profileUrl = null;
                    String url = null;
                    if (source.contains("instagram")) {
                        profileUrl = "http://www.instagram.com/";
                    } else if (source.contains("facebook")) {
                        url = "http://www.facebook.com/hashtag/";
                    } else {
                        profileUrl = "http://www.twitter.com/";
                        url = "http://www.twitter.com/search/";
                    }

                    CommonUtils.linkifyTextDefault(dialogDesc, url != null, profileUrl != null, true, profileUrl, url);
                }
                // Every URLSpan in the description, whether it came from the HTML or from
                // linkifying, is swapped for a StyledClickableSpan. The new span is drawn bold,
                // underlined and in bright holo blue, and it carries mListener.
                Map<String, Object> attrs = new HashMap<>();
                attrs.put("color", getResources().getColor(android.R.color.holo_blue_bright));
                Map<String, Boolean> styles = new HashMap<>();
                styles.put("bold", true);
                styles.put("underline", true);
                dialogDesc.setText(CommonUtils.replaceCharacterStyles((Spanned) dialogDesc.getText(), URLSpan.class, new LinkSpanMapper(styles), attrs));
            } else {
                topBarView.setVisibility(View.GONE);
                botBarView.setVisibility(View.GONE);
            }

            // The button keeps its layout visibility unless this flag is enabled. The handler is
            // read at click time; when it is null, the click does nothing.
            if (showActionButton) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pHandler != null)
                            pHandler.onActionClick(getDialog());
                    }
                });
            }
            // The five-second timer starts here, so the bars hide on their own unless the image is
            // tapped first.
            startFadeHandler();
        } catch (Exception e) {
            // Any failure above is printed, and the partly wired view is still returned.
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is added as a plain view, so the full-screen sizing
        // applies only in dialog mode.
        Dialog d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroyView() {
        // A pending auto-fade would otherwise run on the dismissed dialog's views.
        if (mFadeHandler != null)
            mFadeHandler.removeCallbacks(mFadeRunnable);
        super.onDestroyView();
    }

    /**
     * The setters only store values; they take effect when onCreateView next runs.
     */
    public void setDescription(String message) {
        this.message = message;
    }

    public void setImage(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setImageResource(int resourceID) {
        this.imageResource = resourceID;
    }

    /**
     * show decides whether the button appears; the listener may be null.
     */
    public void setShowsActionButton(boolean show, ActionClickListener actionClickListener) {
        showActionButton = show;
        pHandler = actionClickListener;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String name) {
        this.userName = name;
    }

    /**
     * Used by CommonUtils.replaceCharacterStyles to turn each URLSpan into a StyledClickableSpan.
     * The new span keeps the same URL and carries the shared style map and mListener.
     */
    class LinkSpanMapper implements CommonUtils.SpanConverter<URLSpan, StyledClickableSpan> {
        private Map<String, Boolean> styles;

        public LinkSpanMapper(final Map<String, Boolean> styles) {
            this.styles = styles;
        }

        @Override
        public StyledClickableSpan transform(URLSpan span) {
            return new StyledClickableSpan(mListener, span.getURL(), styles);
        }
    }

    /**
     * The animation runs 0 to 1 when showing. When hiding, each frame subtracts the animated value
     * from full opacity, so the bars run 1 to 0. When a show finishes, the five-second timer
     * restarts.
     */
    public void showHideBars(final boolean hide) {
        // No duration is set, so the animator runs for the platform default duration.
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alphaVal = (Float) animation.getAnimatedValue();

                if (alphaVal != null) {
                    if (hide)
                        alphaVal = 1.0f - alphaVal;
                    // Both bars get the same alpha on each frame.
                    topBarView.setAlpha(alphaVal);
                    botBarView.setAlpha(alphaVal);
                    botBarView.requestLayout();
                    topBarView.requestLayout();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!hide)
                    startFadeHandler();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void startFadeHandler() {
        // The no-argument Handler binds to the calling thread's looper; the calls from
        // onCreateView and from the animator end callback both run on the UI thread.
        mFadeHandler = new Handler();
        mFadeRunnable = new Runnable() {
            @Override
            public void run() {
                showHideBars(true);
            }
        };
        // After 5000 ms the bars fade out through showHideBars(true).
        mFadeHandler.postDelayed(mFadeRunnable, 5000);
    }
}
