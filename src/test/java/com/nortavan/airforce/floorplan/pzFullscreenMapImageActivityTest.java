/*
 * Checks that the fullscreen map image activity shows the picture named by either an "image_path"
 * or an "image_resource_id" extra. Each test builds an intent with the extras. assertShows points
 * that intent at the activity and runs the activity through setup. It then polls the zoom view
 * until the view holds a bitmap of the expected width.
 */
package com.nortavan.airforce.floorplan;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nortavan.airforce.R;
import com.nortavan.airforce.reusable.AppScreen;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the fullscreen map image shows the image its intent names, by file path or by resource id. */
@RunWith(RobolectricTestRunner.class)
public class pzFullscreenMapImageActivityTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void picasso()
    {
        // Before each test, creates and attaches Picasso's content provider so the library has a
        // context when the activity asks it to load an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private void assertShows(Intent intent, int width) throws Exception
    {
        // Callers pass only extras; the target class is set here so one helper serves both kinds
        // of intent.
        intent.setClass(RuntimeEnvironment.getApplication(), pzFullscreenMapImageActivity.class);
        pzFullscreenMapImageActivity activity = Robolectric.buildActivity(pzFullscreenMapImageActivity.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.map_zoom_view);
        // The image loads asynchronously, so this polls instead of asserting once. The width check
        // tells the named image apart from another bitmap.
        AppScreen.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
    }

    @Test
    public void showsTheImageAtAPath() throws Exception
    {
        File image = tmp.newFile("plan.png");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("floorplan/17/68047/87937.png"))
        {
            // newFile already created an empty plan.png, so without REPLACE_EXISTING this copy
            // would throw FileAlreadyExistsException.
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertShows(new Intent().putExtra("image_path", image.getPath()), 64);
    }

    @Test
    public void showsTheImageOfAResourceId() throws Exception
    {
        assertShows(new Intent().putExtra("image_resource_id", R.mipmap.aw_map_legend), 240);
    }
}
