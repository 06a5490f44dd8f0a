/*
 * Checks the photos screen end to end under Robolectric. It puts a real PNG where a row's relative
 * photo_url points, seeds af_photos with one active and one inactive row, opens menu entry 6, and
 * expects a single list row showing the active title and a decoded bitmap. A tap on that row must
 * start pzImageDialogActivity with the stored relative path and the title as extras.
 */
package com.nortavan.airforce.media;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;
import com.nortavan.pzImageDialogs.pzImageDialogActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the menu's photos list the active af_photos rows with their image; a tap shows the photo. */
@RunWith(RobolectricTestRunner.class)
public class afPhotoFragmentTest
{
    @Test
    public void menuListsPhotosAndATapOpensTheImageDialog() throws Exception
    {
        pzMainActivity activity = AppScreen.start();
        // The image sits under the app's folder on external storage, but the row below names it
        // only as "photos/stage.png". The fragment must therefore resolve relative URLs against
        // this folder for the image to load.
        File stored = new File(Environment.getExternalStorageDirectory(), "Android/data/com.nortavan.airforce/photos/stage.png");
        // The photos folder is created first because Files.copy does not create missing parent
        // directories.
        stored.getParentFile().mkdirs();
        try (InputStream in = activity.getAssets().open("floorplan/17/68047/87937.png"))
        {
            Files.copy(in, stored.toPath());
        }
        // Clears any rows the app's own data brought in, so the list count below depends only on
        // the two inserts.
        AppScreen.sql("DELETE FROM af_photos");
        String insert = "INSERT INTO af_photos (photo_o_id, photo_title, photo_url, photo_active) VALUES (?, ?, ?, ?)";
        AppScreen.sql(insert, 2, "Main stage", "photos/stage.png", 1);
        // This row has photo_active 0, so it must not appear, which leaves exactly one list row.
        AppScreen.sql(insert, 1, "Old photo", "photos/old.png", 0);

        Fragment screen = AppScreen.openMenu(activity, 6);
        assertTrue(screen instanceof afPhotoFragment);
        ListView list = screen.getView().findViewById(android.R.id.list);
        // Rows are filled asynchronously, so the test polls instead of reading the count at once.
        AppScreen.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Main stage", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        ImageView image = list.getChildAt(0).findViewById(android.R.id.icon);
        // The icon only becomes a BitmapDrawable once the stored file has been decoded, so this
        // also waits.
        AppScreen.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(pzImageDialogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("photos/stage.png", opened.getStringExtra("imageURL"));
        assertEquals("Main stage", opened.getStringExtra("imageTitle"));
    }
}
