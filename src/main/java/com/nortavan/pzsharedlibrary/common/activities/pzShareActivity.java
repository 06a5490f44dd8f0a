/*
 * Lets the user type a caption and share an attached image or a link to Facebook, to Instagram, or
 * to both. onCreate reads the share settings from intent extras, decodes the attachment file into
 * a bitmap and binds the optional views. submitAndShare picks the path. When both channels are
 * chosen, Facebook goes first and instagramAfterFacebook makes the Facebook result callbacks start
 * the Instagram share afterwards. A Facebook post either goes out at once or is held in
 * pendingBundle with pendingAction set to POST until the login callback runs processPendingAction.
 * Outcomes are shown as snackbars, and the load overlay is hidden when a flow ends.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eclipsesource.json.JsonObject;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.nortavan.pzsharedlibrary.common.ResourceIds;
import com.nortavan.pzsharedlibrary.common.extended.pzHighlightImageButton;
import com.nortavan.pzsharedlibrary.common.imaging.FacebookManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class pzShareActivity extends pzBaseActivity implements FacebookManager.LoginListener, FacebookManager.ShareListener {

    /**
     * Defaults to the same layout as pzPushContentActivity; the "pzShareLayout" extra overrides
     * it.
     */
    private Integer layoutId = ResourceIds.LayoutIds.activity_push_content;
    private Integer optionalColor = null;
    private Integer textColor = Color.BLACK;
    private String fontName = null;
    private String messageText = null;
    private String hashtag = null;
    /**
     * Channel names from "pzShareOnChannels"; submitAndShare checks for "facebookShare",
     * "instagramShare" and "galleryShare".
     */
    private List channels = null;
    /**
     * Only the "urlToShare" key is read; its value is cast to String and becomes the post's "link"
     * parameter.
     */
    private HashMap links = null;
    /**
     * Decoded once in onCreate. When it is non-null, the Facebook share becomes a photo post, and
     * it is the image that shareToInstagram writes out.
     */
    private Bitmap attachment = null;
    /**
     * Facebook post parameters kept from shareToFacebook until a post id comes back, so a post
     * deferred behind a login can still be sent by processPendingAction.
     */
    private Bundle pendingBundle;
    /**
     * Folder for the temporary Instagram image; shareToInstagram creates it on first use.
     */
    private File instaDir = null;
    private int snackbarColor = Color.RED;
    private String failedMessage = "Failed";
    /**
     * Used as a format string with "Facebook" as its argument, so a "%s" in a custom message
     * becomes "Facebook".
     */
    private String sharedMessage = "Succes";
    private String noInstaMessage = "No instagram!";
    private Integer snackbarTextColor = Color.WHITE;

    /**
     * Set only when both Facebook and Instagram are chosen; the Facebook callbacks then start the
     * Instagram share.
     */
    private boolean instagramAfterFacebook = false;

    /**
     * POST marks a Facebook share that waits for a login to finish.
     */
    private enum PendingAction {
        NONE,
        OPEN,
        POST
    }

    private final String pendingActionKey = "com.nortavan.b2s.Decibel:PendingAction";
    private PendingAction pendingAction = PendingAction.NONE;
    private boolean posting = false;
    private boolean loggingIn = false;

    /**
     * All three bindings are optional, and each use of them checks for null.
     */
    @BindView(android.R.id.edit)
    EditText mEditText;

    @BindView((android.R.id.custom))
    RelativeLayout mLoadOverlay;

    @BindView((android.R.id.title))
    TextView mViewTitleTextView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on so the login and share flows FacebookManager started from
        // this activity can receive their results.
        FacebookManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String viewTitle = null;

        // Every extra is optional, and a missing key keeps the field's default.
        if(this.getIntent()!=null && this.getIntent().getExtras()!=null) {
            Bundle extras = this.getIntent().getExtras();
            if(extras.containsKey("pzShareLayout")) {
                this.layoutId = extras.getInt("pzShareLayout");
            }
            if(extras.containsKey("pzPushFontName")) {
                this.fontName = extras.getString("pzPushFontName");
            }
            if(extras.containsKey("pzPushMessageText")) {
                this.messageText = extras.getString("pzPushMessageText");
            }
            if(extras.containsKey("pzShareHashtag")) {
                this.hashtag = extras.getString("pzShareHashtag");
            }
            if(extras.containsKey("pzPushTextColor")) {
                this.textColor = extras.getInt("pzPushTextColor");
            }
            if(extras.containsKey("pzShareOnChannels")) {
                this.channels = Arrays.asList(extras.getStringArray("pzShareOnChannels"));
            }
            if(extras.containsKey("pzShareLinks")) {
                this.links = (HashMap) extras.getSerializable("pzShareLinks");
            }
            if(extras.containsKey("pzShareAttachment")) {
               Object attachment = extras.get("pzShareAttachment");
               // Only a File value is accepted. BitmapFactory.decodeFile returns null for an
               // unreadable image, which leaves the share as a text post.
               if(attachment instanceof File) {
                   File f = (File) attachment;
                   Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                   this.attachment = myBitmap;
               } else {
                   Log.d(getClass().getSimpleName(), "ONLY SUPPORT FOR FILES AS ATTACHMENT SO FAR!");
               }
            }
            if(extras.containsKey("pzShareInstaDir")) {
                Object dirObj = extras.get("pzShareInstaDir");
                if(dirObj instanceof File) {
                    File dir = (File) dirObj;
                    this.instaDir = dir;
                } else {
                    Log.d(getClass().getSimpleName(), "ONLY SUPPORT FOR FILES AS TEMP DIR!");
                }
            }
            if(extras.containsKey("pzShareSnackbarColor")) {
                this.snackbarColor = extras.getInt("pzShareSnackbarColor");
            }
            if(extras.containsKey("pzShareSnackbarTextColor")) {
                this.snackbarTextColor = extras.getInt("pzShareSnackbarTextColor");
            }
            if(extras.containsKey("pzShareSnackbarFailed")) {
                this.failedMessage = extras.getString("pzShareSnackbarFailed");
            }
            if(extras.containsKey("pzShareSnackbarShared")) {
                this.sharedMessage = extras.getString("pzShareSnackbarShared");
            }
            if(extras.containsKey("pzShareSnackbarNoInsta")) {
                this.noInstaMessage = extras.getString("pzShareSnackbarNoInsta");
            }

            if(extras.containsKey("shareViewTitle")) {
                viewTitle = extras.getString("shareViewTitle");
            }
            if(extras.containsKey("pzShareStatusBarColor")) {
                // Tints the status bar before the layout is inflated.
                this.tintStatusBar(extras.getInt("pzShareStatusBarColor"));
            }
        }

        this.setContentView(this.layoutId);
        ButterKnife.bind(this);

        // The toolbar title is cleared; the title text goes to mViewTitleTextView instead.
        Toolbar toolbar = (Toolbar) ButterKnife.findById(this, android.R.id.widget_frame);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        // The caption box's row, hidden in the default layout that pzPushContentActivity shares.
        if(mEditText!=null) {
            ((View) mEditText.getParent()).setVisibility(View.VISIBLE);
        }
        if(this.messageText!=null && mEditText!=null) {
            // The message is set as a hint, not as text, so the caption that is sent is only what
            // the user types.
            mEditText.setHint(this.messageText);
        }
        if(viewTitle!=null && mViewTitleTextView!=null) {
            mViewTitleTextView.setText(viewTitle);
        }

        // The close button is wired only when it is a pzHighlightImageButton.
        if(this.findViewById(android.R.id.closeButton)!=null && this.findViewById(android.R.id.closeButton) instanceof pzHighlightImageButton) {
            this.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity(v);
                }
            });
        }
    }

    public void closeActivity(View view) {
        this.finish();
    }

    /**
     * Hides the keyboard, shows the overlay, then starts the chosen share flows. With no channels
     * nothing happens and the overlay stays hidden.
     */
    public void submitAndShare(View view) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if(mEditText!=null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

        if(this.channels!=null && this.channels.size()>0) {
            if(mLoadOverlay!=null) {
                mLoadOverlay.setVisibility(View.VISIBLE);
            }
            // The three checks exclude each other, so exactly one path runs; for example
            // ["instagramShare", "facebookShare"] takes the third branch, which posts to Facebook
            // first and shares to Instagram after the result.
            if(this.channels.contains("facebookShare") && !this.channels.contains("instagramShare")) {
                this.shareToFacebook();
            }
            if(this.channels.contains("instagramShare") && !this.channels.contains("facebookShare")) {
                this.shareToInstagram();
            }
            if(this.channels.contains("facebookShare") && this.channels.contains("instagramShare")) {
               this.instagramAfterFacebook = true;
               this.shareToFacebook();
            }
            // The gallery channel only logs.
            if(this.channels.contains("galleryShare")) {
                System.out.println("START UG SHARE!");
            }
        }
    }

    /**
     * Scans every installed application and compares its package name exactly with the argument.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        List installedApps = pm.getInstalledApplications(0);
        for (Object app : installedApps) {
            if (((ApplicationInfo) app).packageName.equals(uri)) {
                app_installed = true;
                break;
            }
        }

        return app_installed;
    }

    /**
     * Writes the attachment to instaDir as tmp_instagram.png, replacing any earlier file, and
     * sends it with the caption through ACTION_SEND limited to the Instagram package. It needs
     * non-null instaDir and attachment, since both are dereferenced.
     */
    private void shareToInstagram() {
        // A new folder gets a ".nomedia" file so the media scanner does not list the temporary
        // image; mkdir creates only the last folder level.
        if(!this.instaDir.isDirectory()) {
            this.instaDir.mkdir();
            File file = new File(this.instaDir, ".nomedia");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        File imageFile = new File(this.instaDir, "tmp_instagram.png");
        // Write failures are only printed; the share intent is still sent.
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            this.attachment.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Without the edit text nothing is launched, and the overlay stays as it was.
        if(mEditText!=null) {
            boolean installed = this.isAppInstalled("com.instagram.android");
            if(installed) {
                String caption = mEditText.getText().toString();
                // The hashtag is added at most once: caption "Nice day" with hashtag "#tag"
                // becomes "Nice day #tag", and a caption that already contains it is left
                // unchanged.
                if(this.hashtag!=null && !caption.contains(this.hashtag)) {
                    caption = caption+" "+hashtag;
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                share.putExtra(Intent.EXTRA_TEXT, caption);
                share.setPackage("com.instagram.android");
                startActivity(share);
            } else {
                try {
                    String snackbarMsg = this.noInstaMessage;
                    ColorDrawable backgroundDrawable = new ColorDrawable(this.snackbarColor);
                    int textColor = this.snackbarTextColor;
                    // Converts 10dp to pixels; on a screen with density 2.0 this gives 20.
                    int paddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    showSnackbar(findViewById(android.R.id.content), snackbarMsg, null, textColor, backgroundDrawable, paddingLeftRight, null);
                } catch (Exception ex) {
                }
            }
            if(mLoadOverlay!=null) {
                mLoadOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the post parameters, then posts at once when publish permission is already granted,
     * or queues the post behind a login otherwise.
     */
    private void shareToFacebook() {
        if (mEditText == null) {
            return;
        }

        final Bundle postParams = new Bundle();
        String message = mEditText.getText().toString().trim();
        // With an attachment the text goes under "caption" for a photo post, otherwise under
        // "message"; the key is chosen by whether attachment is null.
        postParams.putString((this.attachment!=null) ? "caption" : "message", message);
        if(this.links!=null) {
            if (this.links.containsKey("urlToShare")) {
                postParams.putString("link", (String) this.links.get("urlToShare"));
            }
        }
        this.pendingBundle = postParams;

        try {
            // Initialises the manager if needed, then reads the instance again before using it.
            if (FacebookManager.getInstance() == null) {
                FacebookManager.init(getApplicationContext());
            }

            if (FacebookManager.getInstance() != null) {
                if (FacebookManager.getInstance().isLoggedIn()) {
                    this.posting = true;
                    this.loggingIn = true;
                    boolean pubPer = FacebookManager.getInstance().hasPermission("publish_actions");
                    // Publish permission already granted: the share listener is set and the post
                    // goes out now, as a photo or as a feed link.
                    if (pubPer) {
                        FacebookManager.getInstance().setShareListener(this, this);
                        if (this.attachment != null) {
                            FacebookManager.getInstance().sharePhoto(postParams, this.attachment);
                            return;
                        }
                        FacebookManager.getInstance().shareLink("/me/feed", postParams);
                        return;
                    }
                    // Logged in without publish permission: the post is queued before logging in
                    // again to ask for that permission.
                    this.pendingAction = PendingAction.POST;
                    FacebookManager.getInstance().logIn(this, this);
                    FacebookManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(new String[]{"publish_actions"}));
                } else {
                    this.posting = true;
                    this.loggingIn = true;
                    // The pending action is set before login starts so that the login callback
                    // finds it.
                    this.pendingAction = PendingAction.POST;
                    FacebookManager.getInstance().logIn(this, this);
                    FacebookManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(new String[]{"publish_actions"}));
                }
            } else {
                Log.d(getClass().getSimpleName(), "Problem getting the Facebook Manager instance..");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processPendingAction() {
        // The pending action is read and reset before anything else, so each queued post is sent
        // at most once.
        PendingAction previouslyPendingAction = this.pendingAction;
        this.pendingAction = PendingAction.NONE;
        if (previouslyPendingAction == PendingAction.POST && this.pendingBundle != null) {
            if (FacebookManager.getInstance() == null) {
                FacebookManager.init(getApplicationContext());
            }

            if (FacebookManager.getInstance() != null) {
                FacebookManager.getInstance().setShareListener(this, this);
                if (this.attachment != null) {
                    FacebookManager.getInstance().sharePhoto(this.pendingBundle, this.attachment);
                    return;
                }
                FacebookManager.getInstance().shareLink("/me/feed", this.pendingBundle);
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        this.posting = false;
        if(result!=null) {
            if(this.attachment!=null) {
                this.showSnackbarAndShareToInstagram(result);
            } else {
                this.showShareSnackbar(result);
            }
        }
        if(mLoadOverlay!=null) {
            mLoadOverlay.setVisibility(View.GONE);
        }
    }

    private void showShareSnackbar(Object shareResult) {
        // Only a Sharer.Result with a non-null post id counts as posted; anything else shows
        // nothing.
        if (shareResult instanceof Sharer.Result) {
            Sharer.Result result = (Sharer.Result) shareResult;
            if (result.getPostId() != null) {
                pendingBundle = null;
                this.posting = false;
                try {
                    String snackbarMsg = String.format(this.sharedMessage, "Facebook");
                    ColorDrawable backgroundDrawable = new ColorDrawable(this.snackbarColor);
                    int textColor = this.snackbarTextColor;
                    int paddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    showSnackbar(findViewById(android.R.id.content), snackbarMsg, null, textColor, backgroundDrawable, paddingLeftRight, null);
                } catch (Exception ex) {
                }
            }
        }
    }

    private void showSnackbarAndShareToInstagram(Object shareResult) {
        // The snackbar and the Instagram follow-up run only when a post id came back and
        // pendingBundle is still set.
        if (shareResult instanceof Sharer.Result) {
            Sharer.Result result = (Sharer.Result) shareResult;
            if (result.getPostId() != null) {
                if (this.pendingBundle != null) {
                    JsonObject json = new JsonObject();
                    json.add("caption", this.pendingBundle.getString("caption"));
                    this.pendingBundle = null;
                    this.posting = false;
                    try {
                        String snackbarMsg = String.format(this.sharedMessage, "Facebook");
                        ColorDrawable backgroundDrawable = new ColorDrawable(this.snackbarColor);
                        int textColor = this.snackbarTextColor;
                        int paddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                        showSnackbar(findViewById(android.R.id.content), snackbarMsg, null, textColor, backgroundDrawable, paddingLeftRight, null);
                    } catch (Exception ex) {
                    }

                    if(this.instagramAfterFacebook) {
                        this.shareToInstagram();
                        // The flag is cleared so that a later callback does not share to Instagram
                        // again.
                        this.instagramAfterFacebook = false;
                    }
                }
            }
        }
    }

    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        try {
            String snackbarMsg = this.failedMessage;
            ColorDrawable backgroundDrawable = new ColorDrawable(this.snackbarColor);
            int textColor = this.snackbarTextColor;
            int paddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            showSnackbar(findViewById(android.R.id.content), snackbarMsg, null, textColor, backgroundDrawable, paddingLeftRight, null);
        } catch (Exception e) {
        }

        if(this.instagramAfterFacebook) {
            this.shareToInstagram();
            this.instagramAfterFacebook = false;
        }
        if(mLoadOverlay!=null) {
            mLoadOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel() {
        if(this.instagramAfterFacebook) {
            this.shareToInstagram();
            this.instagramAfterFacebook = false;
        }
        if(mLoadOverlay!=null) {
            mLoadOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        this.loggingIn = false;
        if (loginResult == null || loginResult.getAccessToken() == null) {
            Log.d("Problem","Cant log in..");
        } else {
            Log.d("No problem","Logged in");
            Log.d("Pending",String.valueOf(PendingAction.POST));
            if(this.pendingAction!=PendingAction.NONE) {
                Log.d(getClass().getSimpleName(), "PROCESS PENDING");
                processPendingAction();
            }
        }
    }

    @Override
    public void onLoginCancel() {
        if(this.instagramAfterFacebook) {
            this.shareToInstagram();
        }
        if(mLoadOverlay!=null) {
            mLoadOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoginError(FacebookException error) {
        error.printStackTrace();
        if(mLoadOverlay!=null) {
            mLoadOverlay.setVisibility(View.GONE);
        }
    }
}
