/*
 * Serves two active areas and one artist, opens the line-up from the side menu and checks that it
 * is empty before any reload. After the reload button is tapped, the test waits for the progress
 * dialog to close with its bar full. It then waits for the area list to show exactly the two
 * served areas, in order.
 */
package com.nortavan.airforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nortavan.airforce.home.afMenuFragment;
import com.nortavan.airforce.lineup.afAreaFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J17: the reload icon fetches the server's data into the af_* tables and the line-up shows the new areas. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest
{
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void reloadSavesTheServersRowsAndTheOpenScreenShowsThem() throws Exception
    {
        server.writeData("{\"areas\":[{\"id\":\"3\",\"name\":\"Main stage\",\"active\":\"1\"},{\"id\":\"5\",\"name\":\"Tent\",\"active\":\"1\"}],"
                + "\"artists\":[{\"id\":\"9\",\"name\":\"Pilot\",\"day_id\":\"1\",\"area_id\":\"3\",\"area_name\":\"Main stage\"}]}");
        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        ShadowLooper.idleMainLooper();
        afMenuFragment menu = (afMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container);
        ListView menuList = menu.getListView();
        // Menu position 1 opens the line-up, which the afAreaFragment check below confirms; the
        // looper is idled so that the fragment transaction commits.
        menuList.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentFragment instanceof afAreaFragment);
        ViewGroup areas = activity.findViewById(R.id.area_item_container);
        // An empty list here shows that the two rows counted later can only come from the reload.
        assertEquals(0, areas.getChildCount());

        activity.findViewById(activity.getResources().getIdentifier("main_reload_button", "id", activity.getPackageName())).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The fetch runs off the main thread and posts back to the main looper, so waitFor keeps
        // idling that looper until the dialog hides.
        LocalServerRule.waitFor(() -> !progress.isShowing());
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());

        LocalServerRule.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.area_item_container)).getChildCount() == 2);
        ViewGroup shown = activity.findViewById(R.id.area_item_container);
        // The tags begin with the served ids 3 and 5, in the order the data file lists them.
        assertEquals("3.0", shown.getChildAt(0).findViewById(R.id.background_holder).getTag());
        assertEquals("5.1", shown.getChildAt(1).findViewById(R.id.background_holder).getTag());
    }
}
