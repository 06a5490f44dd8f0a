/*
 * Tests the wishlist screen opened from the grid's wishlist button. It lists basket entries per
 * item and size with line prices and a total, takes a size off per remove button, and closes
 * itself once the basket is empty. openGrid empties the singleton basket, seeds two items priced
 * 12.5 and 3, and opens the grid, so each test starts from the same catalogue and fills the basket
 * through MerchandiseBasket. Further tests cover an empty basket, a basketed item that is no
 * longer active, and which title the bar shows as pushed screens close.
 */
package com.nortavan.airforce.merchandise;

import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J12: the grid's wishlist button lists the basket per item and size with the totals; remove takes a size off. When a
 * pushed screen closes, the title bar shows the title of the screen below.
 */
@RunWith(RobolectricTestRunner.class)
public class afMerchandisePrintFragmentTest
{
    private pzMainActivity activity;
    /**
     * The grid fragment opened in openGrid; its view holds the wishlist button.
     */
    private Fragment grid;

    @Before
    public void openGrid()
    {
        JsonObject basket = MerchandiseBasket.getInstance().getBasket();
        for (String name : new ArrayList<>(basket.names()))
            basket.remove(name);
        activity = AppScreen.start();
        AppScreen.sql("DELETE FROM af_merchandise");
        String insert = "INSERT INTO af_merchandise (merch_o_id, merch_u_id, merch_title, merch_price, merch_images, merch_size) VALUES (?, ?, ?, ?, ?, ?)";
        AppScreen.sql(insert, 41, "A-41", "Pilot Shirt", "12.5", "[\"placeholders/shirt.jpg\"]", "[\"M\", \"L\"]");
        AppScreen.sql(insert, 42, "A-42", "Patch", "3", "[\"placeholders/patch.jpg\"]", "[\"One size\"]");
        grid = AppScreen.openMenu(activity, 4);
    }

    private String text(View view, int id)
    {
        // Prices put a no-break space after the euro sign; swapping it for a plain space lets the
        // expected strings use ordinary spaces.
        return ((TextView) view.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void wishlistShowsTotalsAndRemoveUpdatesThemUntilEmpty()
    {
        MerchandiseBasket.getInstance().add("41", "M", 2);
        MerchandiseBasket.getInstance().add("41", "L", 1);
        MerchandiseBasket.getInstance().add("42", "One size", 4);
        // The basket is filled before the button is pressed, so the wishlist is built from what
        // the basket holds at that moment.
        grid.getView().findViewById(R.id.wishlist_btn).performClick();
        ShadowLooper.idleMainLooper();

        Fragment wishlist = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(wishlist instanceof afMerchandisePrintFragment);
        LinearLayout items = wishlist.getView().findViewById(R.id.wishlist_container);
        assertEquals(2, items.getChildCount());
        View shirt = items.getChildAt(0);
        // merch_title is shown upper-cased, with merch_u_id as the article number.
        assertEquals("PILOT SHIRT", text(shirt, R.id.merch_print_title));
        assertEquals("A-41", text(shirt, R.id.merch_print_art_no));
        LinearLayout shirtSizes = shirt.findViewById(R.id.merch_qty);
        assertEquals(2, shirtSizes.getChildCount());
        assertEquals("M", text(shirtSizes.getChildAt(0), android.R.id.text1));
        assertEquals("2", text(shirtSizes.getChildAt(0), android.R.id.text2));
        // The line price is unit price times quantity: 12.5 × 2 = 25.00.
        assertEquals("€ 25,00", text(shirtSizes.getChildAt(0), R.id.merch_size_price));
        // The total covers every entry: 12.5 × 2 + 12.5 × 1 + 3 × 4 = 25 + 12.5 + 12 = 49.50.
        assertEquals("€ 49,50", text(wishlist.getView(), R.id.wishlist_total));

        shirtSizes.getChildAt(0).findViewById(R.id.merch_remove).performClick();
        // Removing M takes 25.00 off the total in place: 49.50 − 25.00 = 24.50.
        assertEquals("€ 24,50", text(wishlist.getView(), R.id.wishlist_total));
        assertEquals(1, ((LinearLayout) items.getChildAt(0).findViewById(R.id.merch_qty)).getChildCount());

        // findViewById returns the first remove button in each item's subtree: first the patch's
        // only size, then the shirt's remaining L.
        items.getChildAt(1).findViewById(R.id.merch_remove).performClick();
        items.getChildAt(0).findViewById(R.id.merch_remove).performClick();
        ShadowLooper.idleMainLooper();
        // Emptied items leave the basket entirely rather than staying as empty objects.
        assertEquals(0, MerchandiseBasket.getInstance().getBasket().size());
        // With nothing left, the wishlist pops itself and the grid is back in the container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof afMerchandiseFragment);
    }

    @Test
    public void closingAPushedScreenShowsTheTitleOfTheScreenBelow() throws Exception
    {
        MerchandiseBasket.getInstance().add("41", "M", 1);
        GridView cells = grid.getView().findViewById(R.id.merch_grid);
        AppScreen.waitFor(() -> cells.getChildCount() == 2);
        // Opens the item screen for the first cell. Its own wishlist button is used next, so the
        // wishlist is pushed above the item screen.
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.main_title);
        assertEquals("MERCHANDISE", title.getText().toString());

        // currentFragment is the activity's record of the front screen, which is the item screen
        // here.
        activity.currentFragment.getView().findViewById(R.id.wishlist_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("WISHLIST", title.getText().toString());
        // The wishlist closes itself when its last entry is removed.
        Fragment wishlist = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The basket holds only one entry, so this remove empties it.
        wishlist.getView().findViewById(R.id.merch_remove).performClick();
        ShadowLooper.idleMainLooper();
        // The wishlist popped back to the item screen, and the title bar followed it.
        assertTrue(activity.currentFragment instanceof afMerchandiseItemFragment);
        assertEquals("MERCHANDISE", title.getText().toString());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back from the item screen returns to the grid, whose title is the lower-case
        // "merchandise" asserted here.
        assertEquals("merchandise", title.getText().toString());
    }

    @Test
    public void emptyWishlistShowsANoticeAndStaysOnTheGrid()
    {
        grid.getView().findViewById(R.id.wishlist_btn).performClick();
        ShadowLooper.idleMainLooper();

        // An empty basket pushes no screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof afMerchandiseFragment);
        View bar = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Only the first line of the snackbar text is checked.
        assertTrue(((TextView) bar).getText().toString().startsWith("Wishlist Empty\n"));
    }

    /** An item a data update took out of the range is left out; the rest and the total still show. */
    @Test
    public void anItemNoLongerOfferedIsLeftOutOfTheWishlist()
    {
        MerchandiseBasket.getInstance().add("41", "M", 2);
        MerchandiseBasket.getInstance().add("42", "One size", 4);
        // The shirt is deactivated after it was put in the basket.
        AppScreen.sql("UPDATE af_merchandise SET merch_active = 0 WHERE merch_o_id = 41");
        grid.getView().findViewById(R.id.wishlist_btn).performClick();
        ShadowLooper.idleMainLooper();

        View wishlist = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Only the patch counts: 3 × 4 = 12.00, and the shirt's 2 × 12.5 is left out.
        assertEquals("€ 12,00", text(wishlist, R.id.wishlist_total));
    }
}
