/*
 * Checks the merchandise grid. Three rows are seeded that all point at the same real PNG through a
 * file URI, and one of them is inactive. Menu entry 4 must show the two active rows ordered by
 * merch_o_id, each with its title, a formatted price and a decoded image. The Add button inside a
 * cell must open the wishlist dialog.
 */
package com.nortavan.airforce.merchandise;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J9: the menu's merchandise entry shows the active rows of af_merchandise as a grid; a cell's Add button opens the wishlist dialog. */
@RunWith(RobolectricTestRunner.class)
public class afMerchandiseFragmentTest
{
    /**
     * Gives each run a fresh folder for the image file, which is removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void menuShowsActiveItemsInOrderWithPriceAndImage() throws Exception
    {
        pzMainActivity activity = AppScreen.start();
        File image = tmp.newFile("shirt.png");
        try (InputStream in = activity.getAssets().open("floorplan/17/68047/87937.png"))
        {
            // REPLACE_EXISTING is needed because newFile has already created an empty file, and
            // Files.copy would otherwise refuse to overwrite it.
            Files.copy(in, image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        AppScreen.sql("DELETE FROM af_merchandise");
        String insert = "INSERT INTO af_merchandise (merch_o_id, merch_u_id, merch_title, merch_price, merch_images, merch_size, merch_active) VALUES (?, ?, ?, ?, ?, ?, ?)";
        // merch_images holds a JSON array of image URIs; each row here has a single entry.
        AppScreen.sql(insert, 14, "A-14", "Cap", "9.95", "[\"" + image.toURI() + "\"]", "[\"S\"]", 1);
        // merch_o_id 12 sorts before 14, so this row is expected in the first cell even though it
        // is inserted second.
        AppScreen.sql(insert, 12, "A-12", "Pilot T-Shirt", "12.5", "[\"" + image.toURI() + "\"]", "[\"M\"]", 1);
        // merch_active 0 keeps this row out of the grid, which leaves two cells.
        AppScreen.sql(insert, 13, "A-13", "Old Poster", "5", "[\"" + image.toURI() + "\"]", "[\"L\"]", 0);

        Fragment screen = AppScreen.openMenu(activity, 4);
        assertTrue(screen instanceof afMerchandiseFragment);
        GridView grid = screen.getView().findViewById(R.id.merch_grid);
        AppScreen.waitFor(() -> grid.getChildCount() == 2);

        View first = grid.getChildAt(0);
        assertEquals("Pilot T-Shirt", ((TextView) first.findViewById(android.R.id.title)).getText().toString());
        // "12.5" is shown with a euro sign, a decimal comma and two decimals. The gap after the
        // sign is a no-break space, which is swapped for a plain space before comparing.
        assertEquals("€ 12,50", ((TextView) first.findViewById(android.R.id.text1)).getText().toString().replace('\u00a0', ' '));
        assertEquals("Cap", ((TextView) grid.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
        ImageView icon = first.findViewById(android.R.id.icon);
        // The cell's image is loaded asynchronously from the file URI, so the test waits for a
        // decoded bitmap.
        AppScreen.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

        // A touch on a cell's Add button asks for the size and quantity to put on the wishlist.
        AppScreen.touch(grid, first.findViewById(R.id.merch_add_to_basket));
        // The Add button opens the dialog directly over the grid, under the tag "DialogFragment".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DialogFragment") instanceof afMerchandiseDialog);
    }
}
