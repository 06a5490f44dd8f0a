/*
 * Checks the info screen reached through menu entry 9. It lists only active af_info rows of type
 * "info", with alternating row backgrounds. Tapping a row replaces the container with a content
 * fragment that shows the row's title and renders its HTML content as styled text.
 */
package com.nortavan.airforce.info;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;
import com.nortavan.airforce.reusable.afContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the menu's info lists the active "info" rows on alternating rows; a tap shows the row's content. */
@RunWith(RobolectricTestRunner.class)
public class afInfoFragmentTest
{
    @Test
    public void menuListsActiveInfoRowsAndATapShowsTheContent() throws Exception
    {
        pzMainActivity activity = AppScreen.start();
        // Starts from an empty table so only the four rows below exist.
        AppScreen.sql("DELETE FROM af_info");
        String insert = "INSERT INTO af_info (info_o_id, info_type, info_title, info_content, info_active) VALUES (?, ?, ?, ?, ?)";
        AppScreen.sql(insert, 1, "info", "Opening hours", "Gates open at <b>10:00</b>.", 1);
        // Row 2 is left out for its type and row 4 for being inactive, leaving two list rows.
        AppScreen.sql(insert, 2, "faq", "Lost and found", "At the entrance.", 1);
        AppScreen.sql(insert, 3, "info", "Tickets", "Buy them <a href=\"https://tickets.example/\">online</a>.", 1);
        AppScreen.sql(insert, 4, "info", "Parking 2017", "Closed.", 0);

        Fragment screen = AppScreen.openMenu(activity, 9);
        assertTrue(screen instanceof afInfoFragment);
        ListView list = screen.getView().findViewById(android.R.id.list);
        // Rows load asynchronously, so this polls for the child count instead of asserting at
        // once.
        AppScreen.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Opening hours", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Tickets", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        // Rows 0 and 1 must use different divider drawables; shadowOf reports the resource each
        // drawable was created from.
        assertEquals(R.drawable.ic_lv_row_even, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.lv_divider)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_lv_row_odd, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.lv_divider)).getDrawable()).getCreatedFromResId());

        // Position 1 is "Tickets", the row whose content holds a link.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(content instanceof afContentFragment);
        assertEquals("Tickets", ((TextView) content.getView().findViewById(android.R.id.title)).getText().toString());
        TextView text = content.getView().findViewById(android.R.id.text1);
        // The HTML tags are gone from the shown text, but the anchor survives as a URLSpan that
        // carries its target.
        assertEquals("Buy them online.", text.getText().toString());
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://tickets.example/", links[0].getURL());
    }
}
