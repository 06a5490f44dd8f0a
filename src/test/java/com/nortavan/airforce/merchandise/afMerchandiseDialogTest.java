/*
 * Drives the path from the grid to the item screen to the size-and-quantity dialog. It seeds one
 * merchandise row with three sizes, taps the grid cell, presses the item's add button, picks a
 * size and a quantity, and presses done. The shared basket must then hold exactly that entry, and
 * the dialog found by the tag "DialogFragment" must be gone.
 */
package com.nortavan.airforce.merchandise;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J11: the item's add button asks for a size and a quantity, and done puts them in the wishlist. */
@RunWith(RobolectricTestRunner.class)
public class afMerchandiseDialogTest
{
    @Test
    public void addButtonPutsThePickedSizeAndQuantityInTheBasket() throws Exception
    {
        // The basket singleton outlives other tests, so it is emptied first for the exact string
        // comparison at the end to hold.
        JsonObject basket = MerchandiseBasket.getInstance().getBasket();
        for (String name : new ArrayList<>(basket.names()))
            basket.remove(name);
        pzMainActivity activity = AppScreen.start();
        AppScreen.sql("DELETE FROM af_merchandise");
        // No merch_active is given, so the row appearing in the grid relies on the column's
        // default value.
        AppScreen.sql("INSERT INTO af_merchandise (merch_o_id, merch_title, merch_price, merch_images, merch_size) VALUES (?, ?, ?, ?, ?)",
                31, "Flight Jacket", "59", "[\"placeholders/jacket.jpg\"]", "[\"S\", \"M\", \"L\"]");

        GridView grid = AppScreen.openMenu(activity, 4).getView().findViewById(R.id.merch_grid);
        AppScreen.waitFor(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Runs the pending fragment transaction so the item screen is in the container before it
        // is looked up.
        ShadowLooper.idleMainLooper();
        Fragment item = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        item.getView().findViewById(R.id.merch_add_button).performClick();
        ShadowLooper.idleMainLooper();

        afMerchandiseDialog dialog = (afMerchandiseDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        Spinner sizes = dialog.getView().findViewById(R.id.merch_dialog_size);
        // There is one spinner entry per size in merch_size: S, M and L.
        assertEquals(3, sizes.getCount());
        // Index 2 is "L", which is why the basket expects the key L.
        sizes.setSelection(2);
        ((NumberPicker) dialog.getView().findViewById(R.id.merch_dialog_quantity)).setValue(3);
        dialog.getView().findViewById(R.id.merch_dialog_done).performClick();
        ShadowLooper.idleMainLooper();

        // The item key is merch_o_id 31 as a string, holding size L with the picker's value of 3.
        assertEquals("{\"31\":{\"L\":3}}", basket.toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogFragment"));
    }
}
