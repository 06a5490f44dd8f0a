/*
 * Wraps Facebook SDK login and sharing behind a singleton. init creates it once, together with a
 * static CallbackManager and LoginManager that every call shares. logIn registers a login callback
 * and remembers the activity. That activity's onActivityResult must be forwarded here so the SDK
 * can deliver results. sharePhoto and shareLink post only when the current access token is valid
 * and holds publish_actions; otherwise they request that permission. Share results go to the
 * listener set by setShareListener.
 */
package com.nortavan.pzsharedlibrary.common.imaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.Arrays;
import java.util.List;

public class FacebookManager {
    private String TAG = "pzFacebookManagerV2";
    /**
     * Replaced by whatever list logInWithPublishPermissions receives, and reused when a share has
     * to request permission.
     */
    private List<String> writePermissions = Arrays.asList("publish_actions");
    private List<String> readPermissions = Arrays.asList("user_friends", "user_location");
    private static FacebookManager instance;
    private Context context;
    /**
     * Created only by the first init, so it is null before then.
     */
    private static CallbackManager callbackManager;
    private static LoginManager loginManager;
    private LoginListener loginListener;
    private ShareListener shareListener;
    /**
     * Set by logIn or setShareListener, whichever ran last, and used only to request publish
     * permission.
     */
    private Activity activity;

    public interface ShareListener
    {
        void onCancel();
        void onError(FacebookException error);
        void onSuccess(Object result);
    }

    public interface LoginListener {
        void onLoginCancel();
        void onLoginError(FacebookException error);
        void onSuccess(LoginResult result);
    }

    /**
     * Returns null until init has run.
     */
    public static FacebookManager getInstance() {
        return instance;
    }

    protected FacebookManager(Context c) {
        this.context = c;

    }

    public static void init(Context c) {
        init(c, false);
    }

    /**
     * sdkInitialize runs before any other SDK use, and only once, since later calls skip the whole
     * block. A null logDebug throws on unboxing.
     */
    public static void init(Context c,Boolean logDebug) {
        if (instance==null) {
            FacebookSdk.sdkInitialize(c);
            if (logDebug) {
                FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
            }

            instance = new FacebookManager(c);
            callbackManager = CallbackManager.Factory.create();
            loginManager = LoginManager.getInstance();
            // WEB_ONLY sends login through the web dialog rather than the native Facebook app.
            loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
        }
    }

    /**
     * Must be called from the activity's own onActivityResult. Calling it before init throws,
     * because callbackManager is still null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overwrites the stored list, so later share permission requests ask for these permissions.
     */
    public void logInWithPublishPermissions(Activity callingActivity,List<String> permissions) {
        this.writePermissions = permissions;

        loginManager.logInWithPublishPermissions(callingActivity, permissions);
    }

    /**
     * The Bundle's "caption" value is used both as the photo caption and as the post message. With
     * no token, or an expired one, nothing happens and no listener is called.
     */
    public void sharePhoto(Bundle data, Bitmap image) {
        if (AccessToken.getCurrentAccessToken()!= null && !AccessToken.getCurrentAccessToken().isExpired()) {
            if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(image).setCaption(data.getString("caption")).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                // ShareApi posts through the Graph API without showing any UI, and the callback
                // fires asynchronously.
                ShareApi shareDialog = new ShareApi(content);
                shareDialog.setMessage(data.getString("caption"));
                shareDialog.share(new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        Log.d(TAG, (new StringBuilder()).append("Share Cancelled").toString());
                        if (shareListener != null)
                            shareListener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, String.format("Error: %s", error.toString()));
                        if (shareListener !=null) shareListener.onError(error);
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // The Sharer.Result is handed over as a plain Object.
                        if (shareListener != null) shareListener.onSuccess(result);

                    }
                });
            }
            else {
                Log.d(TAG, (new StringBuilder()).append("No write permission, requesting write permissions..").toString());
                System.out.println(AccessToken.getCurrentAccessToken().getPermissions());
                // Only the permission is requested, and the photo is not posted; sharePhoto must
                // be called again after the grant. With no stored activity this throws, whereas
                // shareLink silently skips.
                if (activity!=null)
                    logInWithPublishPermissions(activity, writePermissions);
                else throw new IllegalArgumentException("mActivity appears to be empty, please check!");
            }
        }
    }

    /**
     * Does not start a login itself. It wires the shared callback so that later login results
     * reach the listener.
     */
    public void logIn(LoginListener listener, Activity callingActivity) {
        loginListener = listener;
        activity = callingActivity;
        // The callback reads the loginListener field when a result arrives, so a later logIn call
        // redirects results to the newer listener.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                if (loginListener!=null) loginListener.onLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                if (loginListener!=null) loginListener.onLoginError(error);
            }

            @Override
            public void onSuccess(LoginResult success) {
                if (loginListener!=null) loginListener.onSuccess(success);
            }
        });
    }

    public void setShareListener(ShareListener listener, Activity callingActivity) {
        shareListener = listener;
        activity = callingActivity;
    }

    public void shareLink(String shareChannel, final Bundle data) {
        // As in sharePhoto, without a current token that passes this check nothing happens, and a
        // token without publish_actions requests it.
        if (AccessToken.getCurrentAccessToken()!= null && !AccessToken.getCurrentAccessToken().isExpired()) {
            if (AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                ShareLinkContent mediaContent;

                // Reads the "link" key. Uri.parse throws on null, so a missing key fails here.
                mediaContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(data.getString("link")))
                        .build();

                ShareApi shareDialog = new ShareApi(mediaContent);
                // Uses the "message" key, whereas sharePhoto uses "caption".
                shareDialog.setMessage(data.getString("message"));
                shareDialog.share(new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        Log.d(TAG, (new StringBuilder()).append("Share Cancelled").toString());
                        if (shareListener !=null) shareListener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, String.format("Error: %s", error.toString()));
                        if (shareListener != null) shareListener.onError(error);
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (shareListener != null) shareListener.onSuccess(result);

                    }
                });
            }
            else {
                Log.d(TAG, (new StringBuilder()).append("No write permission, request write permissions..").toString());
                System.out.println(AccessToken.getCurrentAccessToken().getPermissions());
                // Without a stored activity nothing happens, and no exception is thrown.
                if (activity != null) logInWithPublishPermissions(activity, writePermissions);
            }
        }
    }

    /**
     * Returns false when there is no token or the token has expired.
     */
    public boolean hasPermission(String p) {
        return(AccessToken.getCurrentAccessToken()!= null
                && !AccessToken.getCurrentAccessToken().isExpired()
                && AccessToken.getCurrentAccessToken().getPermissions().contains(p));
    }

    public boolean isLoggedIn() {
        try {
            // The refresh is asynchronous, so the check below reads the token as it is now, not
            // the refreshed one. Errors from starting the refresh are printed and ignored.
            AccessToken.refreshCurrentAccessTokenAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return(AccessToken.getCurrentAccessToken()!= null && !AccessToken.getCurrentAccessToken().isExpired());
    }
}
