/*
 * Opens pzShareActivity with a copied PNG, a channel list, a hashtag and a folder for the
 * Instagram copy, types a caption, and checks what the submit button starts. Instagram counts as
 * installed only when a test registers its package with the shadow package manager. The Facebook
 * path is followed only up to the login activity's intent, whose result the test then feeds back,
 * so the SDK's screen never runs. setUp names a fresh insta folder inside the per-test temporary
 * folder without creating it.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.nortavan.pzsharedlibrary.common.imaging.FacebookManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * L3: the caption typed on the default screen and its submit button go to Instagram with the hashtag; Facebook starts its login for the publish
 * permission (the SDK's own screen is the boundary), and when that login is cancelled the Instagram
 * share of the "both channels" choice still follows.
 */
@RunWith(RobolectricTestRunner.class)
public class pzShareActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File instaDir;

    @Before
    public void setUp()
    {
        // The folder is only named here. The checks later expect the activity to create it, with
        // the image copy and a .nomedia file inside.
        instaDir = new File(tmp.getRoot(), "insta");
        // The SDK's own background calls (settings, events) would go to Facebook's servers.
        FacebookSdk.setExecutor(command -> { });
    }

    private pzShareActivity open(String... channels) throws Exception
    {
        // newFile fails if the file already exists, so open can be called only once per test.
        File photo = tmp.newFile("photo.png");
        Files.copy(new File("src/main/res/mipmap-mdpi/aw_default_1_bg.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pzShareActivity.class);
        // Channels go in as a String array; passing facebookShare and then instagramShare is the
        // both-channels case.
        intent.putExtra("pzShareOnChannels", channels);
        intent.putExtra("pzShareAttachment", photo);
        intent.putExtra("pzShareInstaDir", instaDir);
        intent.putExtra("pzShareHashtag", "#airforce");
        // This text becomes the caption box's hint, as the hint assertion shows.
        intent.putExtra("pzPushMessageText", "Write a caption");
        intent.putExtra("shareViewTitle", "Share your photo");
        pzShareActivity activity = Robolectric.buildActivity(pzShareActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(android.R.id.edit)).setText("Nice shot");
        return activity;
    }

    private static void installInstagram()
    {
        // A PackageInfo with only its package names set is enough for the shadow package manager
        // to list Instagram as installed.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new android.content.pm.ApplicationInfo();
        instagram.applicationInfo.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
    }

    private void assertInstagramShare(Intent share)
    {
        File image = new File(instaDir, "tmp_instagram.png");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        // The typed caption and the hashtag are joined with a single space.
        assertEquals("Nice shot #airforce", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream points at the copy in instaDir, not at the attachment itself. Its non-zero
        // length shows the bitmap was written.
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.length() > 0);
        assertTrue(new File(instaDir, ".nomedia").exists());
    }

    @Test
    public void sharesTheCaptionToInstagram() throws Exception
    {
        installInstagram();
        pzShareActivity activity = open("instagramShare");
        assertEquals("Share your photo", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Write a caption", ((EditText) activity.findViewById(android.R.id.edit)).getHint().toString());
        assertTrue(activity.findViewById(android.R.id.edit).isShown());
        assertEquals("Post", ((TextView) activity.findViewById(android.R.id.button1)).getText().toString());

        activity.findViewById(android.R.id.button1).performClick();
        assertInstagramShare(shadowOf(activity).getNextStartedActivity());
        // android.R.id.custom is hidden again once the share has started; the Facebook test shows
        // it visible while the login is pending.
        assertEquals(View.GONE, activity.findViewById(android.R.id.custom).getVisibility());
    }

    @Test
    public void withoutInstagramItSaysSo() throws Exception
    {
        pzShareActivity activity = open("instagramShare");
        activity.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        // No intent starts. The message is found by searching the text under the content view.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(pzWebViewActivityTest.showsText(activity.findViewById(android.R.id.content), "No instagram!"));
    }

    @Test
    public void facebookAsksForLoginAndACancelStillSharesToInstagram() throws Exception
    {
        installInstagram();
        pzShareActivity activity = open("facebookShare", "instagramShare");
        activity.findViewById(android.R.id.button1).performClick();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.custom).getVisibility());

        // Feeding RESULT_CANCELED back for the login intent lets the same tap go on to the
        // Instagram share.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertInstagramShare(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(android.R.id.custom).getVisibility());
    }

    @Test
    public void aLinkShareWithoutLoginDoesNothingAndWithoutThePublishPermissionAsksForIt() throws Exception
    {
        pzShareActivity activity = open("facebookShare");
        // The manager is set up by hand and given the activity as its share listener before any
        // share call.
        FacebookManager.init(RuntimeEnvironment.getApplication());
        FacebookManager.getInstance().setShareListener(activity, activity);
        // Without an access token, shareLink starts nothing.
        AccessToken.setCurrentAccessToken(null);
        FacebookManager.getInstance().shareLink("/me/feed", new Bundle());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // A token holding only public_profile lacks the publish permission, so shareLink starts
        // the SDK's login activity to ask for it.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "user", Arrays.asList("public_profile"), null, null, null, null, null));
        FacebookManager.getInstance().shareLink("/me/feed", new Bundle());
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
