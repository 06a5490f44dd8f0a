/*
 * Opens pzImageDialogActivity with different intent extras and checks the image, its title, a
 * failed load, and where the description's links lead. Each test gets a temporary folder with a
 * copy of a bundled PNG, and a LocalServer that serves that folder over HTTP, so URL loads go
 * through a real socket. The server is stopped after each test. Link checks click the span
 * directly and read either the resulting dialog or the started intent, so no page is rendered or
 * fetched.
 */
package com.nortavan.pzImageDialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavan.pzsharedlibrary.common.activities.pzWebViewActivity;
import com.nortavan.pzsharedlibrary.common.dialogs.WebViewDialog;
import com.nortavan.spans.ClickableLinkSpan;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.LocalServer;

/**
 * L6: the image opens by URL (as the photo list opens it), path, resource or file, with its title,
 * and the description's links open in a web dialog, the web activity or a mail chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class pzImageDialogActivityTest
{
    /**
     * JUnit creates and deletes this folder around every test, so neither the photo copy nor
     * data.json carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    private File photo;

    @Before
    public void setUp() throws Exception
    {
        // This runs before any activity opens, so Picasso starts the way it does on a device,
        // where the manifest's providers start with the app.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File images = tmp.newFolder("images");
        photo = new File(images, "photo.png");
        // The relative path resolves against the test process's working directory, so these tests
        // expect to run from the module root.
        Files.copy(new File("src/main/res/mipmap-mdpi/aw_default_1_bg.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, which getBaseUrl then reports. The images
        // folder is what the tests reach under /images.
        server = new LocalServer(0, tmp.newFile("data.json"), images).start();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Builds the activity from an explicit component intent and takes it through create, start and
     * resume. Its views exist on return, but image loads may still be pending.
     */
    private static pzImageDialogActivity open(Bundle extras)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pzImageDialogActivity.class);
        intent.putExtras(extras);
        return Robolectric.buildActivity(pzImageDialogActivity.class, intent).setup().get();
    }

    /**
     * Polls for at most 1000 rounds, each moving the main looper on by 10 ms and sleeping 10 ms of
     * real time. That gives roughly ten seconds before the final assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Picasso's threads deliver in delayed batches, so the clock moves on while waiting.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertShowsImage(final pzImageDialogActivity activity) throws InterruptedException
    {
        // A GONE progress bar means loading stopped. The drawable check then confirms that the
        // load put an image in the view, not merely that it ended.
        waitFor(() -> activity.findViewById(R.id.image_dialog_progress_bar).getVisibility() == View.GONE);
        assertNotNull(((ImageView) activity.findViewById(R.id.image_dialog_image_view)).getDrawable());
    }

    private static ClickableLinkSpan linkOn(TextView label, String text)
    {
        Spanned spanned = (Spanned) label.getText();
        // Only the first occurrence is found, which is enough because each link text appears once
        // in the tests' descriptions.
        int start = label.getText().toString().indexOf(text);
        ClickableLinkSpan[] spans = spanned.getSpans(start, start + text.length(), ClickableLinkSpan.class);
        // Exactly one ClickableLinkSpan must cover the text; zero or two overlapping spans fail
        // here.
        assertEquals(1, spans.length);
        return spans[0];
    }

    private static String openedInDialog(ClickableLinkSpan link, View widget)
    {
        // The span is clicked directly rather than touched at its position, so the check does not
        // depend on text layout.
        link.onClick(widget);
        ShadowLooper.idleMainLooper();
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        // The dialog's WebView carries the id android.R.id.tabcontent. Its shadow records the last
        // URL passed to it, so nothing is fetched.
        return shadowOf((WebView) dialog.findViewById(android.R.id.tabcontent)).getLastLoadedUrl();
    }

    @Test
    public void showsTheImageByUrlWithItsTitle() throws Exception
    {
        Bundle extras = new Bundle();
        // The URL points at the local server, so the image goes over HTTP as it does when the
        // photo list opens it.
        extras.putString("imageURL", server.getBaseUrl() + "/images/photo.png");
        extras.putString("imageTitle", "Main stage");
        pzImageDialogActivity activity = open(extras);

        assertShowsImage(activity);
        assertEquals("Main stage", ((TextView) activity.findViewById(R.id.image_dialog_title_label)).getText().toString());
        // The test sets no description or source extra and expects the bottom info area to be
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.image_dialog_bottom_info).getVisibility());
    }

    @Test
    public void showsTheImageByPathResourceOrFile() throws Exception
    {
        // External storage is marked mounted once, before all three opens below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bundle byPath = new Bundle();
        byPath.putString("imageURL", photo.getAbsolutePath());
        assertShowsImage(open(byPath));

        Bundle byResource = new Bundle();
        // The same bitmap as the copied file, this time given as a mipmap id instead of a path.
        byResource.putInt("imageResource", R.mipmap.aw_default_1_bg);
        assertShowsImage(open(byResource));

        Bundle byFile = new Bundle();
        byFile.putString("imageFilePath", photo.getAbsolutePath());
        assertShowsImage(open(byFile));
    }

    @Test
    public void anImageThatFailsToLoadClosesTheScreen() throws Exception
    {
        Bundle extras = new Bundle();
        extras.putString("imageURL", server.getBaseUrl() + "/images/missing.png");
        final pzImageDialogActivity activity = open(extras);
        // The served folder holds no missing.png, so the load fails. isFinishing is polled because
        // that failure arrives asynchronously.
        waitFor(activity::isFinishing);
    }

    @Test
    public void twitterMentionsAndHashtagsOpenTheirPages()
    {
        Bundle extras = new Bundle();
        extras.putString("imageDesc", "Great set by @joe_1. #fest");
        extras.putString("imageSource", "twitter");
        pzImageDialogActivity activity = open(extras);

        TextView label = activity.findViewById(R.id.image_dialog_description_label);
        // No plain URLSpan may be left, so every link in the label has to be a ClickableLinkSpan.
        assertEquals(0, ((Spanned) label.getText()).getSpans(0, label.length(), URLSpan.class).length);
        // The mention ends before the trailing dot, so @joe_1 maps to its profile URL. The
        // hashtag's '#' is sent as %23 in the search path.
        assertEquals("http://www.twitter.com/joe_1", openedInDialog(linkOn(label, "@joe_1"), label));
        assertEquals("http://www.twitter.com/search/%23fest", openedInDialog(linkOn(label, "#fest"), label));
    }

    @Test
    public void linksOpenTheWebActivityOrTheMailChooserWhenAsked()
    {
        Bundle extras = new Bundle();
        // The doubled backslash puts a literal backslash-n into the extra. The label later shows a
        // real newline, so the activity turns that sequence into a line break.
        extras.putString("imageDesc", "<a href=\"http://127.0.0.1/lineup\">Line-up</a>\\n<a href=\"mailto:info@example.com\">Mail us</a>");
        // With webUseActivity set, a link starts pzWebViewActivity with the given layout instead
        // of showing the web dialog.
        extras.putBoolean("webUseActivity", true);
        extras.putInt("webActivityLayout", com.nortavan.airforce.R.layout.activity_web_view);
        pzImageDialogActivity activity = open(extras);
        TextView label = activity.findViewById(R.id.image_dialog_description_label);
        assertEquals("Line-up\nMail us", label.getText().toString());

        linkOn(label, "Line-up").onClick(label);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(pzWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/lineup", web.getStringExtra("pzWebViewUrlToOpen"));
        assertEquals(com.nortavan.airforce.R.layout.activity_web_view, web.getIntExtra("pzWebViewLayoutResource", 0));
        // Both error texts come from this library's string resources and are handed to the web
        // activity as extras.
        assertEquals(activity.getString(R.string.web_general_error), web.getStringExtra("pzWebViewGeneralError"));
        assertEquals(activity.getString(R.string.ssl_general_error), web.getStringExtra("pzWebViewSSLError"));

        linkOn(label, "Mail us").onClick(label);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A mailto link is wrapped in a chooser. The inner intent carries the address, without the
        // mailto: prefix, as a one-item EXTRA_EMAIL array.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void theWebDialogOpensLinksWithTheirCaseAndQuery()
    {
        Bundle extras = new Bundle();
        // The two links differ only by letter case and by a query string. This checks that the
        // dialog gets the URL neither lower-cased nor stripped of its query.
        extras.putString("imageDesc", "<a href=\"http://127.0.0.1/LineUp\">Line-up</a>\\n<a href=\"http://127.0.0.1/lineup?day=sat\">Saturday</a>");
        pzImageDialogActivity activity = open(extras);
        TextView label = activity.findViewById(R.id.image_dialog_description_label);

        assertEquals("http://127.0.0.1/LineUp", openedInDialog(linkOn(label, "Line-up"), label));
        assertEquals("http://127.0.0.1/lineup?day=sat", openedInDialog(linkOn(label, "Saturday"), label));
    }
}
