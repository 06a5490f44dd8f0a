/*
 * Robolectric tests for pzGcmIntentService. A MESSAGING_EVENT intent carrying a "message" extra is
 * delivered, in JSON form with aps.alert or as plain text. The test checks that exactly one
 * notification appears with that text, in an existing channel and with an immutable content
 * intent. It then opens that intent through pzMainActivity and checks that the same text is
 * forwarded to pzPushContentActivity.
 */
package com.nortavan.pzsharedlibrary.common.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.nortavan.airforce.LocalServerRule;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.activities.pzPushContentActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: a push message becomes a notification that opens pzMainActivity, which shows the message. */
@RunWith(RobolectricTestRunner.class)
public class pzGcmIntentServiceTest
{
    @Rule
    public LocalServerRule server = new LocalServerRule();

    /**
     * The shadow of this manager keeps every posted notification and channel for inspection.
     */
    private final NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    /** Delivers a push message with the given "message" entry and returns the notifications shown. */
    private List<Notification> push(String message)
    {
        // Mimics a delivered push: a "from" sender plus the "message" payload.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "airforce")
                .putExtra("message", message);
        // startCommand with flags 0 and start id 1 hands the intent to the service as a real start
        // would.
        Robolectric.buildService(pzGcmIntentService.class, push).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheAppWithIt()
    {
        // From this JSON payload, the notification text is the aps alert string.
        List<Notification> shown = push("{\"aps\":{\"alert\":\"Gates open at 12\"}}");
        assertEquals(1, shown.size());
        assertEquals("Gates open at 12", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 8+ shows a notification only in a channel; Android 12+ needs the intent's mutability.
        assertNotNull(manager.getNotificationChannel(shown.get(0).getChannelId()));
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());

        assertEquals("Gates open at 12", open(shown.get(0)));
    }

    /** Opens the app from a shown notification and returns the text it hands the content screen. */
    private String open(Notification shown)
    {
        // The intent stored in the notification's PendingIntent is the one a tap would launch.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(pzMainActivity.class.getName(), open.getComponent().getClassName());
        // Starting pzMainActivity with that intent makes it launch pzPushContentActivity, carrying
        // the text in "pzPushMessageText".
        pzMainActivity activity = Robolectric.buildActivity(pzMainActivity.class, open).setup().get();
        Intent content = shadowOf(activity).getNextStartedActivity();
        assertEquals(pzPushContentActivity.class.getName(), content.getComponent().getClassName());
        return content.getStringExtra("pzPushMessageText");
    }

    @Test
    public void aPlainTextMessageIsShownAsItIs()
    {
        // A payload that is not JSON is shown and forwarded unchanged.
        List<Notification> shown = push("Gates open at 12");
        assertEquals("Gates open at 12", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Gates open at 12", open(shown.get(0)));
    }
}
