/*
 * Shows a full-width, white, frameless dialog with a title, a text field and a submit button for
 * writing share text, and reports the result through a ShareListener. The static newInstance
 * methods put the layout, style, animation and attribute map into static fields. onCreate,
 * onCreateDialog and onCreateView read those fields later. Because the fields are static, each
 * instance uses whatever the most recent newInstance call stored. setShareType and setListener
 * have to be called on the returned instance before it is shown, so that the title and the
 * callbacks take effect. Submitting passes the typed text, or else the default text, to onSubmit,
 * and the close button triggers onDismiss.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavan.pzsharedlibrary.common.R;
import com.nortavan.pzsharedlibrary.common.extended.pzDialogFragment;

import java.util.Map;

public class pzShareDialog extends pzDialogFragment {

    private EditText shareText;
    private Button shareBtn;
    private ImageButton closeBtn;
    private RelativeLayout navBar,toolBar;
    private String mShareHintText;
    private ProgressBar shareProgressBar;
    private TextView titleView;
    private boolean isDialog = false;
    private ShareType shareType;

    /**
     * Receives the dismiss and submit callbacks; when it is null, both callbacks are skipped.
     */
    private ShareListener mListener;

    /**
     * Chooses the title string in onCreateView; INSTAGRAM has no case there, so the layout's own
     * title or SHARE_TITLE_TEXT stays.
     */
    public enum ShareType
    {
        FACEBOOK,
        TWITTER,
        INSTAGRAM
    }

    public interface ShareListener
    {
        void onDismiss();
        void onSubmit(String inputValue);
    }

    /**
     * Keys of the optional styling map read by processAttributes and onSubmitClick; the casts
     * there expect Integers for colours, Typefaces for typefaces and Strings for texts.
     */
    public enum ShareAttribute
    {
        SHARE_DEFAULT_TEXT,
        SHARE_TITLE_TEXT,
        SHARE_SUBMIT_TEXT,
        SHARE_TITLE_TEXT_COLOR,
        SHARE_SUBMIT_COLOR,
        SHARE_TEXT_COLOR,
        SHARE_TITLE_TYPEFACE,
        SHARE_TYPEFACE,
        SHARE_SUBMIT_TYPEFACE
    }
    // ============= Class Variables including static variables =================================
    private static Integer mLayoutID;
    /**
     * These are unboxed in onCreate and onCreateDialog, so the style and animation IDs must be
     * non-null before the dialog is created.
     */
    private static Integer mStyleID;
    private static Integer mAnimationID;
    /**
     * May be null; both readers check for null before looking up a key.
     */
    private static Map<ShareAttribute,Object> mAttributes;
    // =============================== Class Methods ============================================

    public static pzShareDialog newInstance(Integer layoutID, Integer styleID,
                                            Integer animationID, Map<ShareAttribute,Object> attributes)
    {
        // The settings are kept in static fields rather than in fragment arguments; the new
        // instance reads them later in its lifecycle.
        mLayoutID= layoutID;
        mStyleID = styleID;
        mAnimationID = animationID;
        mAttributes = attributes;
        pzShareDialog fragment = new pzShareDialog();
        return fragment;
    }

    public static pzShareDialog newInstance(Integer styleID,
                                            Integer animationID, Map<ShareAttribute,Object> attributes)
    {
        // Same as the four-argument form, but always uses the library's own share layout.
        mLayoutID= R.layout.dialog_share_view;
        mStyleID = styleID;
        mAnimationID = animationID;
        mAttributes = attributes;
        pzShareDialog fragment = new pzShareDialog();
        return fragment;
    }

    /**
     * Returns metrics.heightPixels, which excludes the virtual navigation bar; it needs
     * getDialog() to be non-null, which onStart checks before calling.
     */
    private int getUsableHeight()
    {
        int targetDisplayHeight =0;
        //get the screen height excluding the virtual navbar area
        DisplayMetrics metrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        targetDisplayHeight =  metrics.heightPixels;
        //Now get the screen height including the virtual navbar
        DisplayMetrics realMetrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        return targetDisplayHeight;
    }

    /// Dismiss this dialog and notify listeners via handler
    @Override
    public void dismiss()
    {
        // The listener is notified before super.dismiss(), so onDismiss runs while the fragment is
        // still attached.
        if (this.mListener != null)
            this.mListener.onDismiss();
        super.dismiss();
    }

    /// Hide the keyboard, dismiss this dialog and optionally notify listeners via handler
    public void dismiss(boolean withNotice)
    {
        // Sets the activity window's keyboard mode to hidden, replacing the visible mode that
        // onViewCreated set.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // With false, the listener hears nothing; the close button passes true.
        if (withNotice) {
            if (this.mListener != null)
                this.mListener.onDismiss();
        }
        super.dismiss();
    }

    public ShareType getShareType()
    {
        return this.shareType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the dialog frame, and mStyleID supplies the theme.
        setStyle(STYLE_NO_FRAME, mStyleID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the stored animation style to how the window shows and hides.
        dialog.getWindow().getAttributes().windowAnimations = mAnimationID;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.isDialog = true;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The layout must contain share_dialog_submit, because shareBtn is used below without a
        // null check.
        View onCreateView = inflater.inflate(mLayoutID, container, false);
        navBar = (RelativeLayout) onCreateView.findViewById(R.id.NavBar);
        toolBar = (RelativeLayout) onCreateView.findViewById(R.id.share_dialog_toolbar);
        titleView = (TextView) onCreateView.findViewById(R.id.share_dialog_title);
        shareText = (EditText) onCreateView.findViewById(R.id.share_dialog_text);
        shareBtn = (Button) onCreateView.findViewById(R.id.share_dialog_submit);
        shareProgressBar = (ProgressBar) onCreateView.findViewById(R.id.share_dialog_activity);

        // The close button is optional; a layout without android.R.id.closeButton gets no close
        // action here.
        if (onCreateView.findViewById(android.R.id.closeButton) != null) {
            closeBtn = (ImageButton) onCreateView.findViewById(android.R.id.closeButton);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(true);
                }
            });
        }

        shareBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSubmitClick(view);
            }
        });

        // The title is set before processAttributes runs, so a SHARE_TITLE_TEXT attribute replaces
        // it; setShareType only takes effect if it is called before the view is created.
        if (shareType == ShareType.FACEBOOK)
        {
            titleView.setText(getString(R.string.modal_share_facebook));
        }
        else if (shareType == ShareType.TWITTER)
        {
            titleView.setText(getString(R.string.modal_share_twitter));
        }

        processAttributes();
        return onCreateView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = getUsableHeight();
            // The width fills the screen, and the height is the usable height, which leaves out
            // the navigation bar area.
            dialog.getWindow().setLayout(width, height);
        }
    }

    public void onSubmitClick(View view)
    {
        String inputValue = "";

        // Example: with SHARE_DEFAULT_TEXT "Hi" and an empty field, onSubmit gets "Hi"; typing
        // "Yo" sends "Yo"; with neither, an empty string is sent.
        if (mAttributes != null && mAttributes.containsKey(ShareAttribute.SHARE_DEFAULT_TEXT))
            inputValue = (String)mAttributes.get(ShareAttribute.SHARE_DEFAULT_TEXT);

        // Comparing with "" only catches an empty field, so text made only of spaces still
        // replaces the default.
        if (this.shareText.getText() != null && !this.shareText.getText().toString().equalsIgnoreCase(""))
            inputValue = this.shareText.getText().toString();

        // A disabled view receives no clicks, so further taps cannot submit again; the 0.6 alpha
        // dims the button to show this.
        view.setEnabled(false);
        view.setAlpha(0.6f);
        if (this.mListener != null)
            this.mListener.onSubmit(inputValue);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // After 500 ms the keyboard is shown and the text field takes focus, unless the dialog was
        // dismissed or its activity recreated in the meantime.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // getActivity() would return null once the fragment is detached, so the delayed
                // task stops here.
                if (!isAdded())
                    return;
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                shareText.requestFocus();
            }
        }, 500);
    }

    // Applies the optional styling attributes; the general text colour and typeface
    // also serve as fallbacks for the submit button and the title
    public void processAttributes()
    {
        // With a null map, every view keeps the styling from its layout.
        if (mAttributes != null)
        {
            // These flags start true and are cleared when their specific key is missing, so the
            // general colour and typeface below fill in only the unset slots.
            boolean isSubmitColorSet = true;
            boolean isSubmitTypefaceSet = true;
            boolean isShareTitleColorSet = true;
            boolean isShareTitleTypefaceSet = true;

            if (mAttributes.containsKey(ShareAttribute.SHARE_SUBMIT_COLOR))
            {
                // The Integer is first tried as a colour resource ID; getColor throws when there
                // is no such resource, and the catch then uses the same value as a packed ARGB
                // colour such as Color.RED.
                try { shareBtn.setTextColor(getResources().getColor((Integer) mAttributes.get(ShareAttribute.SHARE_SUBMIT_COLOR))); }
                catch (Exception e) { shareBtn.setTextColor((Integer)mAttributes.get(ShareAttribute.SHARE_SUBMIT_COLOR)); }
            }
            else
                isSubmitColorSet = false;

            if (mAttributes.containsKey(ShareAttribute.SHARE_SUBMIT_TYPEFACE))
                shareBtn.setTypeface((Typeface)mAttributes.get(ShareAttribute.SHARE_SUBMIT_TYPEFACE));
            else
                isSubmitTypefaceSet = false;

            if (mAttributes.containsKey(ShareAttribute.SHARE_SUBMIT_TEXT))
                shareBtn.setText((String)mAttributes.get(ShareAttribute.SHARE_SUBMIT_TEXT));
            // The default text also becomes the field's hint, so the user can see what gets sent
            // if they type nothing.
            if (mAttributes.containsKey(ShareAttribute.SHARE_DEFAULT_TEXT))
                shareText.setHint((String)mAttributes.get(ShareAttribute.SHARE_DEFAULT_TEXT));

            if (mAttributes.containsKey(ShareAttribute.SHARE_TITLE_TEXT_COLOR))
            {
                try { titleView.setTextColor(getResources().getColor((Integer) mAttributes.get(ShareAttribute.SHARE_TITLE_TEXT_COLOR))); }
                catch (Exception e) { titleView.setTextColor((Integer)mAttributes.get(ShareAttribute.SHARE_TITLE_TEXT_COLOR)); }
            }
            else
                isShareTitleColorSet = false;

            if (mAttributes.containsKey(ShareAttribute.SHARE_TITLE_TYPEFACE))
                titleView.setTypeface((Typeface)mAttributes.get(ShareAttribute.SHARE_TITLE_TYPEFACE));
            else
                isShareTitleTypefaceSet = false;

            if (mAttributes.containsKey(ShareAttribute.SHARE_TITLE_TEXT))
                titleView.setText((String)mAttributes.get(ShareAttribute.SHARE_TITLE_TEXT));

            if (mAttributes.containsKey(ShareAttribute.SHARE_TEXT_COLOR))
            {
                if (shareText != null) {
                    try { shareText.setTextColor(getResources().getColor((Integer) mAttributes.get(ShareAttribute.SHARE_TEXT_COLOR))); }
                    catch (Exception e) { shareText.setTextColor((Integer)mAttributes.get(ShareAttribute.SHARE_TEXT_COLOR)); }
                }
                // Example: with SHARE_TEXT_COLOR set and SHARE_SUBMIT_COLOR absent, the button
                // takes the text colour; with both set, the button keeps its own colour.
                if (!isSubmitColorSet) {
                    try { shareBtn.setTextColor(getResources().getColor((Integer) mAttributes.get(ShareAttribute.SHARE_TEXT_COLOR))); }
                    catch (Exception e) { shareBtn.setTextColor((Integer)mAttributes.get(ShareAttribute.SHARE_TEXT_COLOR)); }
                }
                if (!isShareTitleColorSet) {
                    try { titleView.setTextColor(getResources().getColor((Integer) mAttributes.get(ShareAttribute.SHARE_TEXT_COLOR))); }
                    catch (Exception e) { titleView.setTextColor((Integer)mAttributes.get(ShareAttribute.SHARE_TEXT_COLOR)); }
                }
            }
            if (mAttributes.containsKey(ShareAttribute.SHARE_TYPEFACE))
            {
                if (shareText != null)
                    shareText.setTypeface((Typeface)mAttributes.get(ShareAttribute.SHARE_TYPEFACE));
                if (!isSubmitTypefaceSet)
                    shareBtn.setTypeface((Typeface)mAttributes.get(ShareAttribute.SHARE_TYPEFACE));
                if (!isShareTitleTypefaceSet)
                    titleView.setTypeface((Typeface)mAttributes.get(ShareAttribute.SHARE_TYPEFACE));
            }
        }
    }

    // currently does nothing
    public void showNotice(String message)
    {
    }

    public void showProgressBar()
    {
        // Must be called after onCreateView, because that is where shareProgressBar is assigned.
        shareProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void show(FragmentManager manager,String tag)
    {
        super.show(manager, tag);
    }

    // ============ Setters ================================================
    public void setHintText(String text)
    {
        this.mShareHintText = text;
    }

    public void setListener(ShareListener listener)
    {
        // Call this before showing the dialog; dismiss and submit skip the callback while the
        // listener is null.
        this.mListener = listener;
    }

    public void setShareType(ShareType shareType)
    {
        // Only onCreateView reads this value, so it must be set before the view is created to
        // choose the title.
        this.shareType = shareType;
    }

}
