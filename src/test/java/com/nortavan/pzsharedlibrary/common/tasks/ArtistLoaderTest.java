/*
 * Tests ArtistLoader against the af_artists table under Robolectric. The test clears the table,
 * inserts four rows that cover the filter cases, runs loadArtists, and then pumps the main looper
 * until the callback delivers the list. The asserts check which rows come back, their order, and
 * the flags the loader adds to each row.
 */
package com.nortavan.pzsharedlibrary.common.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The artists of one day: inactive rows and other days left out, all areas for area 0, and the playtime marked visible only with a start and an end. */
@RunWith(RobolectricTestRunner.class)
public class ArtistLoaderTest
{
    @Test
    public void loadsTheDaysActiveArtistsOfAllAreas() throws InterruptedException
    {
        AppDatabase.initInstance(RuntimeEnvironment.getApplication(), 1, false);
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // Starts from an empty table so that only the four rows below can be counted.
        db.delete("af_artists", null, null);
        // Every row gets the playtime date 'Friday'; the rows differ only in the bound values.
        String artist = "INSERT INTO af_artists (art_o_id, art_name, art_day_id, art_area_id, art_order, art_playtime_date, art_playtime_start, art_playtime_end, art_active) VALUES (?, ?, ?, ?, ?, 'Friday', ?, ?, ?)";
        db.execSQL(artist, new Object[]{1, "Main act", 1, 1, 1, "2099-07-20 22:00:00 GMT+0200", "2099-07-20 23:00:00 GMT+0200", 1});
        // Active with empty start and end, and art_order 0.
        db.execSQL(artist, new Object[]{2, "No time yet", 1, 2, 0, "", "", 1});
        // art_active 0, so this row must be left out.
        db.execSQL(artist, new Object[]{3, "Cancelled", 1, 1, 2, "2099-07-20 20:00:00 GMT+0200", "2099-07-20 21:00:00 GMT+0200", 0});
        // This row belongs to day 2, so it must be left out of a day 1 load.
        db.execSQL(artist, new Object[]{4, "Saturday act", 2, 1, 3, "2099-07-21 20:00:00 GMT+0200", "2099-07-21 21:00:00 GMT+0200", 1});

        List<List<Map<String, Object>>> delivered = new ArrayList<>();
        // The 0 stands for all areas, following the class comment, so rows from areas 1 and 2 both
        // come back.
        new ArtistLoader(RuntimeEnvironment.getApplication(), "af", 0, 1, (success, result) -> delivered.add(result)).loadArtists();
        // Polls for up to 300 × 10 ms, about 3 s, and idles the main looper each time so the
        // result callback can run.
        for (int i = 0; i < 300 && delivered.isEmpty(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        List<Map<String, Object>> artists = delivered.get(0);
        assertEquals(2, artists.size());
        // Without a playtime the order decides.
        assertEquals("No time yet", artists.get(0).get("art_name"));
        // With no start and end the playtime is not marked visible, so the flag is 0.
        assertEquals(0, artists.get(0).get("art_playtime_visible"));
        assertEquals("Main act", artists.get(1).get("art_name"));
        assertEquals(1, artists.get(1).get("art_playtime_visible"));
        // The identity test passes only for the shared Boolean.FALSE object, which autoboxing and
        // Boolean.valueOf(false) both return; null fails it.
        assertTrue(artists.get(1).get("notification_set") == Boolean.FALSE);
    }
}
