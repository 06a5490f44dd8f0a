/*
 * Runs the photobooth end to end under Robolectric with native graphics, so bitmaps hold real
 * pixels that can be decoded and sampled. The first test goes from the main menu's action sheet
 * through the library picker into the editor, then applies a frame and a rotation. It checks the
 * shared 1080 by 1080 JPEG pixel by pixel and then shares to a registered Instagram package. The
 * other two tests open the editor directly with a generated photo and check the notice when
 * Instagram is missing and the Facebook login path when it is cancelled. Helpers find views by
 * text, reach the action sheet's list and detect a visible progress bar.
 */
package com.nortavan.airforce.photobooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.github.chrisbanes.photoview.PhotoView;
import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.dialogs.pzActionSheet;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * J8: the photobooth from the menu: a photo from the library, frames, rotation, the framed square crop shared, and a
 * caption to Instagram; without Instagram a notice says so, and Facebook asks for its login (the SDK's own screen is
 * the boundary).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class pzSYEActivityTest
{
    /**
     * Polls up to 500 times, sleeping 10 ms and draining the main looper each round, so background
     * decoding and saving can finish and post back. After about five seconds without success, the
     * final assertTrue fails.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertColour(int expected, int pixel)
    {
        // Each channel may differ by less than 24, because JPEG compression shifts colours; the
        // failure message is the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 24
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 24 && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 24);
    }

    private static ArrayList<View> shown(Activity activity, String text)
    {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches by case-insensitive containment, and with this flag also
        // against content descriptions, so buttons labelled only by description are found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    private static void tap(Activity activity, String text)
    {
        // Clicks the first match in view order, so a text that also occurs inside a longer label
        // depends on that order.
        shown(activity, text).get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean loadingShown(View view)
    {
        // A progress bar counts only when it and all its ancestors are visible; any other view
        // passes the search on to its children.
        if (view instanceof ProgressBar)
            return view.isShown();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (loadingShown(((ViewGroup) view).getChildAt(i)))
                return true;
        return false;
    }

    /** "Share on", the target at the position in the sheet, the caption typed and sent. */
    private static void publish(pzSYEActivity sye, int target, String caption)
    {
        tap(sye, "Share on");
        // The clicked view is passed as null, so only the position and id reach the sheet's
        // listener.
        sheetList(sye).performItemClick(null, target, target);
        ShadowLooper.idleMainLooper();
        ((EditText) sye.findViewById(android.R.id.edit)).setText(caption);
        // button1 confirms the caption overlay. Nothing is idled after it, so callers poll for the
        // result.
        sye.findViewById(android.R.id.button1).performClick();
    }

    /** The editor as the menu's photobooth opens it, with a photo file, once the photo shows. */
    private static pzSYEActivity openEditor() throws Exception
    {
        // Registers Picasso's content provider, through which Picasso gets its context, before any
        // image is loaded.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A blank 600×600 JPEG in the external cache, which the editor receives by path in the
        // "url" extra.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photobooth_camera.jpg");
        Bitmap square = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), pzSYEActivity.class).putExtra("url", photo.getAbsolutePath());
        pzSYEActivity sye = Robolectric.buildActivity(pzSYEActivity.class, edit).setup().get();
        // The photo loads asynchronously, so the editor is returned only once PhotoView has a
        // drawable.
        idleUntil(() -> photoView(sye).getDrawable() != null);
        return sye;
    }

    private static PhotoView photoView(pzSYEActivity sye)
    {
        ViewGroup editContainer = (ViewGroup) sye.findViewById(R.id.editContainer);
        // This depends on the layout: PhotoView sits three levels below the first child of
        // editContainer.
        return (PhotoView) ((ViewGroup) ((ViewGroup) editContainer.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    private static ListView sheetList(android.support.v7.app.AppCompatActivity host)
    {
        // The action sheet is found among the host's fragments by type, then its list is taken
        // from inside its dialog.
        pzActionSheet sheet = (pzActionSheet) host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof pzActionSheet).findFirst().get();
        return (ListView) sheet.getDialog().findViewById(android.R.id.list);
    }

    @Test
    public void photoIsFramedRotatedAndShared() throws Exception
    {
        Robolectric.setupContentProvider(PicassoProvider.class);
        pzMainActivity main = Robolectric.setupActivity(pzMainActivity.class);
        ((ListView) main.findViewById(R.id.menu_container).findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();
        ListView entries = sheetList(main);
        // Sheet rows are maps whose "string" entry holds the label.
        assertEquals("Take Photo", ((HashMap) entries.getAdapter().getItem(0)).get("string"));
        assertEquals("Select From Library", ((HashMap) entries.getAdapter().getItem(1)).get("string"));
        entries.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(main.getCacheDir(), "picked.jpg");
        // A red 1600×1200 landscape photo, so the rotation and fit can be read off the crop's
        // pixels.
        Bitmap landscape = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        landscape.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked))
        {
            landscape.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the picked file back as the picker's result, after which the main activity starts
        // the editor.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(pzSYEActivity.class.getName(), edit.getComponent().getClassName());

        pzSYEActivity sye = Robolectric.buildActivity(pzSYEActivity.class, edit).setup().get();
        PhotoView photoView = photoView(sye);
        idleUntil(() -> photoView.getDrawable() != null);

        tap(sye, "Frame 2");
        tap(sye, "Rotate");
        // One Rotate turns the view a quarter turn.
        assertEquals(90f, photoView.getRotation(), 0f);

        tap(sye, "Share");
        idleUntil(() -> shadowOf(sye).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(sye).getNextStartedActivity();
        // The share is wrapped in a chooser, and the actual send intent is its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The crop is exposed through the app's content provider and backed by the camera folder
        // in the external cache, which is read below.
        assertEquals("content://com.nortavan.airforce.provider/camera/camera_share_result.jpeg", shared.toString());
        Bitmap crop;
        try (FileInputStream in = new FileInputStream(new File(sye.getExternalCacheDir(), "camera/camera_share_result.jpeg")))
        {
            crop = BitmapFactory.decodeStream(in);
        }
        assertNotNull(crop);
        assertEquals(1080, crop.getWidth());
        assertEquals(1080, crop.getHeight());
        // Frame 2's border, then the photo turned upright (it fills the height), and black beside it.
        assertColour(0x2e86de, crop.getPixel(20, 20));
        // After rotation the photo is 1200×1600. Filling 1080 in height makes it 1080 × 1200 /
        // 1600 = 810 wide, centred from x 135 to x 945. So x 540 is red and x 100 falls in the
        // black margin.
        assertColour(0xff0000, crop.getPixel(540, 120));
        assertColour(0x000000, crop.getPixel(100, 540));

        // Share on... Instagram: the caption typed in the overlay goes with the framed photo.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the package makes Instagram count as installed; position 1 in the share
        // sheet is Instagram.
        shadowOf(sye.getPackageManager()).installPackage(instagram);
        publish(sye, 1, "Best night");
        idleUntil(() -> shadowOf(sye).peekNextStartedActivity() != null);
        Intent instagramShare = shadowOf(sye).getNextStartedActivity();
        assertEquals("com.instagram.android", instagramShare.getPackage());
        // The typed caption gets " #EXAMPLEEVENT" appended.
        assertEquals("Best night #EXAMPLEEVENT", instagramShare.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.nortavan.airforce.provider/pictures/tmp_instagram.png", instagramShare.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void withoutInstagramANoticeSaysSoUntilItIsTapped() throws Exception
    {
        pzSYEActivity sye = openEditor();
        // Instagram is not installed in this test, so choosing it must show the notice instead of
        // starting an activity.
        publish(sye, 1, "Best night");
        String notice = sye.getString(R.string.notif_share_no_ig_text);
        idleUntil(() -> !shown(sye, notice).isEmpty());
        // Advances the main looper's clock by a second and runs whatever falls due; after that the
        // progress bar must be hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loadingShown(sye.getWindow().getDecorView()));

        ((View) shown(sye, notice).get(0).getParent()).performClick();
        // Tapping the notice's container, not its text view, dismisses the notice.
        assertTrue(shown(sye, notice).isEmpty());
    }

    @Test
    public void facebookLogsInForThePublishPermissionAndACancelEndsTheShare() throws Exception
    {
        // The SDK's own background calls (settings, events) would go to Facebook's servers.
        FacebookSdk.setExecutor(command -> { });
        pzSYEActivity sye = openEditor();
        // Position 0 in the share sheet is Facebook.
        publish(sye, 0, "Best night");
        idleUntil(() -> shadowOf(sye).peekNextStartedActivity() != null);
        Intent login = shadowOf(sye).getNextStartedActivity();
        // The SDK's login activity is where the test stops; it answers that activity itself below.
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // While the login is pending, the editor shows its progress bar.
        assertTrue(loadingShown(sye.getWindow().getDecorView()));

        // A cancelled login with no data must end the share: the progress bar is hidden and
        // exactly one cancel notice appears.
        shadowOf(sye).receiveResult(login, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertFalse(loadingShown(sye.getWindow().getDecorView()));
        assertEquals(1, shown(sye, sye.getString(R.string.notif_share_fb_cancel_text)).size());
    }
}
