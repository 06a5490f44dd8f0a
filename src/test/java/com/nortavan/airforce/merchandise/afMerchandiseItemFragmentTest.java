/*
 * Taps a grid cell's image and checks the item screen it opens: title, description and formatted
 * price, an image pager with one page per entry in merch_images, and a row of dots whose selected
 * drawable follows the current page. The two images come from different sources, a file URI and an
 * android.resource URI. Waiting until each page holds a bitmap of its own width shows that both
 * kinds of URI get loaded.
 */
package com.nortavan.airforce.merchandise;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: a touch on a grid item opens its detail: text, an image pager over its images and a dot per page. */
@RunWith(RobolectricTestRunner.class)
public class afMerchandiseItemFragmentTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gridTapShowsTheItemWithEachImageInThePager() throws Exception
    {
        pzMainActivity activity = AppScreen.start();
        File image = tmp.newFile("cap.png");
        try (InputStream in = activity.getAssets().open("floorplan/17/68047/87937.png"))
        {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A JSON array with two URIs; the second names a mipmap resource by its numeric id inside
        // the app's package.
        String images = "[\"" + image.toURI() + "\", \"android.resource://com.nortavan.airforce/" + R.mipmap.aw_map_legend + "\"]";
        AppScreen.sql("DELETE FROM af_merchandise");
        // The row gets no merch_active value, so it appears in the grid through the column's
        // default.
        AppScreen.sql("INSERT INTO af_merchandise (merch_o_id, merch_u_id, merch_title, merch_description, merch_price, merch_images, merch_size) VALUES (?, ?, ?, ?, ?, ?, ?)",
                21, "A-21", "Crew Cap", "One size, navy", "9.95", images, "[\"One size\"]");

        GridView grid = AppScreen.openMenu(activity, 4).getView().findViewById(R.id.merch_grid);
        AppScreen.waitFor(() -> grid.getChildCount() == 1);
        // The touch lands on the cell's icon and must open that cell's item screen.
        AppScreen.touch(grid, grid.getChildAt(0).findViewById(android.R.id.icon));

        Fragment item = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(item instanceof afMerchandiseItemFragment);
        assertEquals("Crew Cap", ((TextView) item.getView().findViewById(R.id.merch_title)).getText().toString());
        assertEquals("One size, navy", ((TextView) item.getView().findViewById(R.id.merch_description)).getText().toString());
        // 9.95 is shown with a decimal comma and a no-break space after the euro sign; the space
        // is normalised before comparing.
        assertEquals("€ 9,95", ((TextView) item.getView().findViewById(R.id.merch_price)).getText().toString().replace('\u00a0', ' '));

        ViewPager pager = item.getView().findViewById(R.id.merch_image_pager);
        LinearLayout dots = item.getView().findViewById(R.id.merch_page_indicator);
        // One page and one dot are created per image URI in merch_images.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // On opening, page 0 is current, so only the first dot uses the selected drawable.
        assertEquals(R.drawable.indicator_selected, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(1);
        // The page-change handling runs on the main looper and must run before the dots are read
        // again.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.indicator_unselected, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // Each page shows its own image: the 64x64 file and the 240x120 resource.
        AppScreen.waitFor(() -> pageBitmap(pager, 64) != null && pageBitmap(pager, 240) != null);
    }

    /**
     * Scans the pager's attached page views for one whose bitmap has the given width and returns
     * it, or returns null if none has loaded yet; the width tells which source a page shows.
     * ViewPager keeps the page next to the current one attached by default, so with two images
     * both pages are children.
     */
    private static Bitmap pageBitmap(ViewPager pager, int width)
    {
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            ImageView page = (ImageView) pager.getChildAt(i);
            // Pages still waiting for their image hold another drawable type or none, and are
            // skipped.
            if (page.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == width)
                return ((BitmapDrawable) page.getDrawable()).getBitmap();
        }
        return null;
    }
}
