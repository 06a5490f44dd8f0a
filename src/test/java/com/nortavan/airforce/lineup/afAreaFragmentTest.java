/*
 * Walks from the side menu's line-up entry (position 1) to the artists of one area. The test
 * resets af_areas and af_artists and inserts its own areas and artists. It opens the line-up,
 * waits for the area buttons, taps the second one and waits for the artist list. Then it checks
 * the title, the back stack and the artists' order. Both waits poll with short sleeps and main
 * looper idles, and they look the view up again each round because it exists only once the
 * fragment has loaded.
 */
package com.nortavan.airforce.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J4 -> J5: the line-up shows the active areas, and a tapped area opens its artists. */
@RunWith(RobolectricTestRunner.class)
public class afAreaFragmentTest
{
    @Test
    public void tappedAreaOpensItsArtistsInPlayingOrder() throws InterruptedException
    {
        // Opens the shared database and empties both tables so only the rows below can appear.
        AppDatabase.initInstance(RuntimeEnvironment.getApplication(), 1, false);
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        db.delete("af_areas", null, null);
        db.delete("af_artists", null, null);
        String area = "INSERT INTO af_areas (area_o_id, area_name, area_active) VALUES (?, ?, ?)";
        db.execSQL(area, new Object[]{1, "Main stage", 1});
        // Area 3 is inactive and must get no button.
        db.execSQL(area, new Object[]{3, "Closed", 0});
        db.execSQL(area, new Object[]{2, "Hangar", 1});
        String artist = "INSERT INTO af_artists (art_o_id, art_name, art_day_id, art_area_id, art_area_name, art_mc, art_playtime_date, art_playtime_start, art_playtime_end, art_playtime_string) VALUES (?, ?, 1, ?, ?, ?, 'Friday', ?, ?, ?)";
        // Host is marked art_mc and has empty play times, yet must be listed after the timed acts.
        db.execSQL(artist, new Object[]{10, "Host", 2, "Hangar", 1, "", "", ""});
        db.execSQL(artist, new Object[]{11, "Late act", 2, "Hangar", 0, "2099-07-20 23:00:00 GMT+0200", "2099-07-21 00:00:00 GMT+0200", "23:00 - 00:00"});
        db.execSQL(artist, new Object[]{12, "Early act", 2, "Hangar", 0, "2099-07-20 21:30:00 GMT+0200", "2099-07-20 22:30:00 GMT+0200", "21:30 - 22:30"});
        // Elsewhere plays in another area and must not appear in the Hangar list.
        db.execSQL(artist, new Object[]{13, "Elsewhere", 1, "Main stage", 0, "2099-07-20 20:00:00 GMT+0200", "2099-07-20 21:00:00 GMT+0200", "20:00 - 21:00"});

        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        ListView menu = (ListView) activity.findViewById(R.id.menu_container).findViewById(android.R.id.list);
        menu.performItemClick(null, 1, 1);
        ViewGroup areas = null;
        for (int i = 0; i < 300 && (areas == null || areas.getChildCount() < 2); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            areas = (ViewGroup) activity.findViewById(R.id.area_item_container);
        }
        assertTrue(activity.currentFragment instanceof afAreaFragment);
        assertEquals(2, areas.getChildCount());
        AppCompatImageView hangar = (AppCompatImageView) areas.getChildAt(1).findViewById(R.id.background_holder);
        assertTrue(hangar.getDrawable() instanceof StateListDrawable);

        hangar.performClick();
        ListView artists = null;
        for (int i = 0; i < 300 && (artists == null || artists.getAdapter() == null); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            artists = (ListView) activity.findViewById(R.id.container).findViewById(android.R.id.list);
        }

        assertTrue(activity.currentFragment instanceof afArtistFragment);
        assertEquals("Hangar", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
        // The tap adds exactly one back stack entry on top of the area screen.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(3, artists.getAdapter().getCount());
        // Early act at 21:30 comes before Late act at 23:00, although Late act was inserted first,
        // and Host comes last.
        assertEquals("Early act", ((HashMap) artists.getAdapter().getItem(0)).get("art_name"));
        assertEquals("Late act", ((HashMap) artists.getAdapter().getItem(1)).get("art_name"));
        assertEquals("Host", ((HashMap) artists.getAdapter().getItem(2)).get("art_name"));
    }
}
