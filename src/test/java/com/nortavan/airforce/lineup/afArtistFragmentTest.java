/*
 * Covers one area's artist list and the favourites list, both built from the same three future
 * artists on day 1. open() starts the main activity and commits an artist fragment for the given
 * area into the container. The tests then use idleUntil while the list loads and while taps write
 * art_fav and schedule or cancel alarms. Assertions read the favourite flag back from the database
 * and the alarms from the alarm manager's shadow, so both the stored state and the reminder are
 * checked.
 */
package com.nortavan.airforce.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** J5 an area's artists with favourites and reminders, J6 my schedule. */
@RunWith(RobolectricTestRunner.class)
public class afArtistFragmentTest
{
    /** 2099-07-20 21:30 at +02:00, less the 15 minutes' notice. */
    private static final long EARLY_ACT_REMINDER = 4088258100000L;

    private pzMainActivity activity;
    private ListView list;

    @Before
    public void putArtists()
    {
        AppDatabase.initInstance(RuntimeEnvironment.getApplication(), 1, false);
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // Only af_artists is reset before each test; every row is dated far ahead, so its reminder
        // time lies in the future.
        db.delete("af_artists", null, null);
        String artist = "INSERT INTO af_artists (art_o_id, art_name, art_day_id, art_area_id, art_area_name, art_playtime_date, art_playtime_start, art_playtime_end, art_fav) VALUES (?, ?, 1, ?, ?, 'Friday', ?, ?, ?)";
        db.execSQL(artist, new Object[]{12, "Early act", 2, "Hangar", "2099-07-20 21:30:00 GMT+0200", "2099-07-20 22:30:00 GMT+0200", 0});
        db.execSQL(artist, new Object[]{13, "Elsewhere", 1, "Main stage", "2099-07-20 20:00:00 GMT+0200", "2099-07-20 21:00:00 GMT+0200", 1});
        db.execSQL(artist, new Object[]{14, "Not a favourite", 1, "Main stage", "2099-07-20 22:00:00 GMT+0200", "2099-07-20 23:00:00 GMT+0200", 0});
    }

    /**
     * Polls up to 300 rounds of a 10 ms sleep and a main looper idle, then asserts. A condition
     * that never holds fails here rather than at a later, less clear line.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the artists of an area (or -1: the favourites) the way the menu does. */
    private void open(int area) throws Exception
    {
        activity = Robolectric.setupActivity(pzMainActivity.class);
        // commitNow runs the transaction at once, so the fragment's list exists when the next line
        // looks it up.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, CommonUtils.createFragment(afArtistFragment.class.getName(), 2, area))
                .commitNow();
        list = (ListView) activity.findViewById(R.id.container).findViewById(android.R.id.list);
    }

    private String artistName(int position)
    {
        return (String) ((HashMap) list.getAdapter().getItem(position)).get("art_name");
    }

    private View icon(int position)
    {
        // Builds a new row view with no recycled view, so the icon's state reflects the adapter's
        // current data and not a row already on screen.
        return list.getAdapter().getView(position, null, list).findViewById(android.R.id.icon);
    }

    private static String favourite(String name)
    {
        // Returns art_fav as text ("0" or "1" in these tests) and expects an artist with that name
        // to exist.
        Cursor cursor = AppDatabase.getInstance().query("SELECT art_fav FROM af_artists WHERE art_name = ?", new String[]{name});
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    private ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void tapTogglesTheFavouriteAndItsReminder() throws Exception
    {
        open(2);
        idleUntil(() -> list.getAdapter() != null);
        // Area 2 holds only Early act, so both Main stage artists are left out.
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(icon(0).isSelected());

        list.performItemClick(null, 0, 0);
        // The first tap sets art_fav to "1", selects the icon and schedules one alarm at
        // EARLY_ACT_REMINDER. The second tap undoes all three.
        idleUntil(() -> "1".equals(favourite("Early act")) && icon(0).isSelected());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(EARLY_ACT_REMINDER, alarms().getScheduledAlarms().get(0).getTriggerAtMs());

        list.performItemClick(null, 0, 0);
        idleUntil(() -> "0".equals(favourite("Early act")) && !icon(0).isSelected());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void myScheduleListsTheFavouritesAndATapRemovesTheReminder() throws Exception
    {
        AppDatabase.getInstance().getWritableDatabase().execSQL("UPDATE af_artists SET art_fav = 1 WHERE art_o_id = ?", new Object[]{12});
        open(-1);
        idleUntil(() -> list.getAdapter() != null);
        // With Early act now a favourite there are two rows: Elsewhere at 20:00 comes before Early
        // act at 21:30, and Not a favourite is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Elsewhere", artistName(0));
        assertEquals("Early act", artistName(1));
        TextView area = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text2);
        // In the favourites list each row also shows the artist's area name.
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals("Hangar", area.getText().toString());

        // Here the icon is the reminder: a tap sets it, the next removes it.
        list.performItemClick(null, 1, 1);
        idleUntil(() -> icon(1).isSelected());
        assertEquals(EARLY_ACT_REMINDER, alarms().getScheduledAlarms().get(0).getTriggerAtMs());
        list.performItemClick(null, 1, 1);
        idleUntil(() -> !icon(1).isSelected());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void areaWithoutArtistsShowsTheNotice() throws Exception
    {
        // No fixture artist belongs to area 5, so the list is hidden and the notice is shown
        // instead.
        open(5);
        TextView notice = (TextView) activity.findViewById(R.id.list_view_notice);
        idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(notice.getText().toString().startsWith("Can't find any artists"));
    }
}
