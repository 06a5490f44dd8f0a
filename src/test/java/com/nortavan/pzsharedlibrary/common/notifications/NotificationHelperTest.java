/*
 * Tests NotificationHelper.scheduleNotifications under Robolectric on a real pzMainActivity,
 * reading the outcome from the shadow AlarmManager. artist() builds one row in the form the helper
 * reads, and run() calls the helper with a fixed format and time zone and varies only the mode.
 * The check mode must report whether a reminder is set without changing it, the schedule mode adds
 * one alarm, and the show mode removes it.
 */
package com.nortavan.pzsharedlibrary.common.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.pzMainActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder modes that the line-up rests on: check, schedule, cancel, and no reminder for a past start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest
{
    /**
     * art_playtime holds one object that maps the day "Friday" to a [start, end] pair; here the
     * same time serves as both.
     */
    private static HashMap<String, Object> artist(String start)
    {
        HashMap<String, Object> artist = new HashMap<>();
        artist.put("_id", "4");
        artist.put("art_o_id", "12");
        artist.put("art_name", "Early act");
        artist.put("art_playtime", new JsonArray().add(new JsonObject().add("Friday", new JsonArray().add(start).add(start))));
        return artist;
    }

    private static int run(pzMainActivity activity, HashMap<String, Object> artist, int mode)
    {
        return NotificationHelper.scheduleNotifications(activity, "art", artist, mode, "%s at %s", "Europe/Amsterdam", "", 0, 0, 0, false);
    }

    @Test
    public void checkTellsWhetherTheReminderIsSet()
    {
        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        HashMap<String, Object> artist = artist("2099-07-20 21:30:00 GMT+0200");

        // Before any scheduling, check returns resultShown, the value that means no reminder is
        // set.
        assertEquals(NotificationHelper.resultShown, run(activity, artist, NotificationHelper.modeCheck));
        run(activity, artist, NotificationHelper.modeSchedule);
        // After a schedule, check returns resultScheduled, and exactly one alarm is pending.
        assertEquals(NotificationHelper.resultScheduled, run(activity, artist, NotificationHelper.modeCheck));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // The show mode cancels the reminder: no alarms remain, and check goes back to
        // resultShown.
        assertEquals(NotificationHelper.resultShown, run(activity, artist, NotificationHelper.modeShow));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(NotificationHelper.resultShown, run(activity, artist, NotificationHelper.modeCheck));
    }

    @Test
    public void pastStartSetsNoReminder()
    {
        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);

        // A start in 2001 is already past, so scheduling returns resultNone and leaves no alarm.
        assertEquals(NotificationHelper.resultNone, run(activity, artist("2001-07-20 21:30:00 GMT+0200"), NotificationHelper.modeSchedule));
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
