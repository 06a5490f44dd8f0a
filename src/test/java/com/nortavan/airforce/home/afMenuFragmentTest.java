package com.nortavan.airforce.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavan.airforce.LocalServerRule;
import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.lineup.afArtistFragment;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J3: the side menu lists the ten sections, keeps merchandise locked until a data update has succeeded and opens a tapped section. */
@RunWith(RobolectricTestRunner.class)
public class afMenuFragmentTest
{
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void menuUnlocksMerchandiseAndOpensTheTappedSection() throws Exception
    {
        server.writeData("{\"merchandise\":[{\"id\":\"7\",\"u_id\":\"A-7\",\"title\":\"Cap\",\"price\":\"9.95\",\"active\":\"1\"}]}");
        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) activity.findViewById(R.id.menu_container).findViewById(android.R.id.list);
        ListAdapter adapter = menu.getAdapter();

        assertEquals(10, adapter.getCount());
        String[] titles = {"home", "line-up", "my schedule", "photobooth", "merchandise", "floorplan", "photos", "video", "social feed", "info"};
        for (int i = 0; i < titles.length; i++)
        {
            assertEquals(titles[i], ((HashMap) adapter.getItem(i)).get("title"));
        }
        assertFalse(adapter.isEnabled(4));
        assertTrue(adapter.isEnabled(3));

        // A successful reload sets the flag, which the menu reads again when it is opened.
        activity.findViewById(R.id.main_reload_button).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        LocalServerRule.waitFor(() -> !progress.isShowing());
        assertFalse(menu.getAdapter().isEnabled(4));
        // Robolectric draws no frames, so the drawer's slide is finished without animation.
        activity.findViewById(R.id.main_menu_button).performClick();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertTrue(menu.getAdapter().isEnabled(4));

        // "my schedule" opens the artists fragment on the favourites (area -1).
        menu.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof afArtistFragment);
        assertEquals(-1, activity.currentFragment.getArguments().getInt("areaToOpen"));
        assertEquals("my schedule", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
    }
}
