/*
 * Runs the whole reminder path under Robolectric. The test schedules one alarm for an artist
 * through NotificationHelper.scheduleNotification, fires it through the shadow AlarmManager, and
 * reads the posted notification's title and text. It then starts pzMainActivity from the
 * notification's saved content intent and checks the fragment and title that appear.
 */
package com.nortavan.pzsharedlibrary.common.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.R;
import com.nortavan.airforce.lineup.afArtistFragment;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.notifications.NotificationHelper;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** J7: a favourite's reminder alarm goes off, shows a notification, and the notification opens my schedule. */
@RunWith(RobolectricTestRunner.class)
public class pzLocalNotificationReceiverTest
{
    @Test
    public void reminderAlarmShowsANotificationThatOpensMySchedule()
    {
        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);

        // An artist as ArtistLoader hands it on, scheduled with afArtistFragment's options.
        HashMap<String, Object> artist = new HashMap<>();
        artist.put("_id", "4");
        artist.put("art_o_id", "12");
        artist.put("art_name", "Early act");
        artist.put("sort_area_name", "Hangar");
        // The Friday pair runs from 21:30 to 22:30 in a far-future year, so the start is not past
        // and an alarm can be set.
        JsonObject playtime = new JsonObject().add("Friday", new JsonArray().add("2099-07-20 21:30:00 GMT+0200").add("2099-07-20 22:30:00 GMT+0200"));
        artist.put("art_playtime", new JsonArray().add(playtime));
        // The body format is the app's alert_body_area string, and afArtistFragment's class name
        // is the fragment the notification should open.
        int result = NotificationHelper.scheduleNotification(activity, "art", artist, NotificationHelper.modeSchedule, activity.getString(R.string.alert_body_area), "-14400", afArtistFragment.class.getName(), R.layout.notif_layout, R.mipmap.ic_launcher, R.mipmap.ic_notif_icon, false);
        // Any result other than resultNone means a reminder was set.
        assertTrue(result != NotificationHelper.resultNone);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Firing delivers the alarm's intent to its receiver, and idling the main looper runs
        // whatever the receiver posts there.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Artist reminder", shadowOf(notification).getContentTitle().toString());
        // The body fills the artist's name and sort_area_name into alert_body_area.
        assertEquals("Early act is about to start at Hangar", shadowOf(notification).getContentText().toString());

        // The content intent's saved Intent must target pzMainActivity, and it is then used to
        // build a new activity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(pzMainActivity.class.getName(), open.getComponent().getClassName());
        pzMainActivity reopened = Robolectric.buildActivity(pzMainActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(reopened.currentFragment instanceof afArtistFragment);
        // An areaToOpen of -1 and the title "my schedule" show that the schedule view opens rather
        // than one area.
        assertEquals(-1, reopened.currentFragment.getArguments().getInt("areaToOpen"));
        assertEquals("my schedule", ((TextView) reopened.findViewById(R.id.main_title)).getText().toString());
    }
}
