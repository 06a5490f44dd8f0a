/*
 * Shows pzImageDialog as a fragment on a plain AppCompatActivity and checks its image load, title,
 * action button and caption links. Caption mentions and anchors become StyledClickableSpans.
 * Tapping one opens a WebViewDialog, which the test takes as the latest dialog Robolectric
 * recorded and inspects through its WebView shadow. The image is loaded through Picasso, so its
 * provider is set up first. The test then waits, with real sleeps and looper time, for the
 * progress bar to hide.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.StyledClickableSpan;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** L10: the image dialog shows the image, the caption with its profile links (a tap opens the web dialog) and the action button. */
@RunWith(RobolectricTestRunner.class)
public class pzImageDialogTest
{
    @Test
    public void showsImageCaptionLinksAndAction() throws Exception
    {
        // Registers Picasso's provider so Picasso has a context to build its default instance
        // from.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        final List<Dialog> actions = new ArrayList<>();
        pzImageDialog dialog = new pzImageDialog();
        dialog.setImageResource(R.drawable.indicator_selected);
        dialog.setTitle("Bob");
        dialog.setDescription("Shot by @bob_s at the gate");
        dialog.setSource("instagram");
        // With the action button shown, a tap hands the listener the dialog, and the list collects
        // it.
        dialog.setShowsActionButton(true, actions::add);
        dialog.show(activity.getSupportFragmentManager(), "image");
        ShadowLooper.idleMainLooper();

        View root = dialog.getView();
        View progress = root.findViewById(R.id.pz_imagedialog_progress_bar);
        // Waits up to 100 rounds until the finished image load hides the progress bar. Each round
        // sleeps 20 ms of real time for the loading thread and advances the looper 250 ms.
        for (int i = 0; i < 100 && progress.getVisibility() != View.GONE; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Bob", ((TextView) root.findViewById(R.id.pz_imagedialog_title)).getText().toString());

        root.findViewById(R.id.pz_imagedialog_action_btn).performClick();
        // The listener receives the very Dialog the fragment hosts, the same object getDialog()
        // returns.
        assertSame(dialog.getDialog(), actions.get(0));

        Spanned desc = (Spanned) ((TextView) root.findViewById(R.id.pz_imagedialog_desc)).getText();
        StyledClickableSpan[] links = desc.getSpans(0, desc.length(), StyledClickableSpan.class);
        // Only the mention becomes a link; the plain words around it do not.
        assertEquals(1, links.length);
        assertEquals("@bob_s", desc.subSequence(desc.getSpanStart(links[0]), desc.getSpanEnd(links[0])).toString());
        // With source instagram, the mention without its @ is appended to the instagram address.
        // The tap opens that address in a WebViewDialog.
        links[0].onClick(root);
        ShadowLooper.idleMainLooper();
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof WebViewDialog);
        assertEquals("http://www.instagram.com/bob_s", shadowOf((WebView) web.findViewById(android.R.id.tabcontent)).getLastLoadedUrl());
    }

    @Test
    public void aLinkEndingInHashOpensInTheWebDialog()
    {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        pzImageDialog dialog = new pzImageDialog();
        dialog.setTitle("Bob");
        // An anchor whose href ends in # also becomes a clickable span in the description.
        dialog.setDescription("<a href=\"http://127.0.0.1/lineup#\">Line-up</a>");
        dialog.show(activity.getSupportFragmentManager(), "image");
        ShadowLooper.idleMainLooper();

        Spanned desc = (Spanned) ((TextView) dialog.getView().findViewById(R.id.pz_imagedialog_desc)).getText();
        desc.getSpans(0, desc.length(), StyledClickableSpan.class)[0].onClick(dialog.getView());
        ShadowLooper.idleMainLooper();
        Dialog web = ShadowDialog.getLatestDialog();
        // The trailing # is loaded as %23, an encoded character rather than a fragment separator,
        // so it stays part of the path.
        assertEquals("http://127.0.0.1/lineup%23", shadowOf((WebView) web.findViewById(android.R.id.tabcontent)).getLastLoadedUrl());
    }
}
