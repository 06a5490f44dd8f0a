/*
 * Checks the home screen countdown. Each test empties af_days, inserts its own rows dated a set
 * time from now, starts the main activity and waits until the countdown fields have ticked.
 * festivalDate formats such an instant as yyyy-MM-dd HH:mm:ss plus a zone name, in the Amsterdam
 * zone. text reads a field's current string.
 */
package com.nortavan.airforce.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J2: the home screen counts down to the active day with the lowest day_o_id. */
@RunWith(RobolectricTestRunner.class)
public class afHomeFragmentTest
{
    private static String festivalDate(long millisFromNow)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
        return format.format(new Date(System.currentTimeMillis() + millisFromNow));
    }

    private static String text(pzMainActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SQLiteDatabase emptyDays()
    {
        AppDatabase.initInstance(RuntimeEnvironment.getApplication(), 1, false);
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // Removes every day row so that only the rows the test inserts can be chosen.
        db.delete("af_days", null, null);
        return db;
    }

    private static pzMainActivity startAndTick() throws InterruptedException
    {
        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        // Polls up to 300 times, 10 ms apart, until the seconds field shows something other than
        // "00". It returns even if that never happens and leaves the failure to the assertions.
        for (int i = 0; i < 300 && "00".equals(text(activity, R.id.cd_secs_1)); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void countsDownToTheFirstActiveDay() throws InterruptedException
    {
        SQLiteDatabase db = emptyDays();
        long minute = 60 * 1000L;
        String insert = "INSERT INTO af_days (day_o_id, day_date, day_active) VALUES (?, ?, ?)";
        // An inactive day comes first by id, and a later active day has a higher id.
        db.execSQL(insert, new Object[]{1, festivalDate(10 * minute), 0});
        db.execSQL(insert, new Object[]{3, festivalDate(20 * 24 * 60 * minute), 1});
        // Day 2 is 3 days, 4 hours, 5 minutes and 40 seconds ahead, and it beats day 3 by its
        // lower id. Day 1 has the lowest id of all but is inactive.
        db.execSQL(insert, new Object[]{2, festivalDate(((3 * 24 + 4) * 60 + 5) * minute + 40 * 1000L), 1});

        pzMainActivity activity = startAndTick();

        assertEquals("03", text(activity, R.id.cd_day_1));
        assertEquals("04", text(activity, R.id.cd_hour_1));
        assertEquals("05", text(activity, R.id.cd_mins_1));
        int seconds = Integer.parseInt(text(activity, R.id.cd_secs_1));
        // Seconds start at 40 but time passes before the read, so the check allows up to ten
        // seconds to have gone by.
        assertTrue(String.valueOf(seconds), seconds > 30 && seconds <= 40);
    }

    /** A day and a half hour left is one day, not 24 hours. */
    @Test
    public void aFullDayLeftCountsAsADay() throws InterruptedException
    {
        // This row is 24 h 30 min 40 s ahead, which should show 01 day, 00 hours and 30 minutes.
        // The row sets no day_active, so the test expects the table's default to count as active.
        emptyDays().execSQL("INSERT INTO af_days (day_o_id, day_date) VALUES (?, ?)", new Object[]{1, festivalDate((24 * 60 + 30) * 60 * 1000L + 40 * 1000L)});

        pzMainActivity activity = startAndTick();

        assertEquals("01", text(activity, R.id.cd_day_1));
        assertEquals("00", text(activity, R.id.cd_hour_1));
        assertEquals("30", text(activity, R.id.cd_mins_1));
    }
}
