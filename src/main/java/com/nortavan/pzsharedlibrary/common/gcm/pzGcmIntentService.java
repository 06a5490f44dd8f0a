/*
 * Handles incoming Firebase messages and token refreshes. A message's "message" data value becomes
 * a notification, whose text is the JSON aps.alert value when present. Layout, icon and activity
 * resources are looked up by name in the host app's package, with fallback chains. The tap target
 * is the first of several activity class names that loads. A new token restarts
 * pzGcmRegistrationIntentService so the token is sent again through GcmManager.
 */
package com.nortavan.pzsharedlibrary.common.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class pzGcmIntentService extends FirebaseMessagingService {

    public static final String TAG = pzGcmIntentService.class.getSimpleName();

    /**
     * Fetched again on each showNotification call.
     */
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, message.getFrom());
        System.out.println(TAG + ":  " + message.getData());
        // The whole data map is passed on, but only its "message" entry is used.
        showNotification(message.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Token refreshed, so start the pzGcmRegistrationIntentService..");
        // If the service cannot be started, the exception is only printed and the new token is not
        // sent this time.
        try {
            Intent intent = new Intent(this, pzGcmRegistrationIntentService.class);
            startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    private void showNotification(Map<String, String> messageMap) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);


        // A message without a "message" entry, or with a null value, produces no notification.
        if (messageMap.containsKey("message")) {
            String message = messageMap.get("message");
            if (message != null) {


                // Text to show: the "aps.alert" value of a JSON payload, or the raw message otherwise
                String title = message;
                // When the message is a JSON object with "aps.alert", that replaces the raw text as
                // the shown title. Plain text and other JSON keep the raw text.
                try {
                    // A parse failure, a non-object value or a non-string alert throws into the
                    // catch and leaves the raw text. For example, "Hello" stays "Hello", while
                    // {"aps":{"alert":"Hi"}} becomes "Hi".
                    JsonValue value = Json.parse(message);
                    JsonObject jsonObj = value.asObject();

                    if (jsonObj != null && jsonObj.get("aps") != null) {
                        JsonObject jsonApsObj = jsonObj.get("aps").asObject();
                        if (jsonApsObj.get("alert") != null) {
                            title = jsonApsObj.get("alert").asString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // check for notification_view_remote -> notification_view -> notification_layout
                int smallIconId = getResources().getIdentifier("notification_view_remote", "layout", this.getPackageName());
                // getIdentifier returns 0 when a name is not found, and that 0 drives the
                // fallbacks below. The icon chain is ic_player_status_icon, then
                // ic_notif_launcher, then ic_launcher. largeIconId has no fallback.
                int icon = getResources().getIdentifier("ic_player_status_icon", "mipmap", this.getPackageName());
                int largeIconId = getResources().getIdentifier("ic_launcher", "mipmap", this.getPackageName());

                if (smallIconId == 0) {
                    smallIconId = getResources().getIdentifier("notification_view", "layout", this.getPackageName());
                    if (smallIconId == 0) {
                        smallIconId = getResources().getIdentifier("notification_layout", "layout", this.getPackageName());
                    }
                }

                if (icon == 0) {
                    icon = getResources().getIdentifier("ic_notif_launcher", "mipmap", this.getPackageName());
                    if (icon == 0) {
                        icon = getResources().getIdentifier("ic_launcher", "mipmap", this.getPackageName());
                    }
                }

                int appNameId = getResources().getIdentifier("app_name", "string", this.getPackageName());
                // The host app must define an "app_name" string; otherwise getString(0) throws
                // Resources.NotFoundException.
                String appName = getResources().getString(appNameId);


                // Class names are tried in order under the app's package name:
                // pzMainDrawerActivity, pzMainActivity, pzDrawerMainActivity, mxUpdateActivity,
                // empUpdateActivity. The first that loads wins, so for package p, p.pzMainActivity
                // is used only when p.pzMainDrawerActivity is absent.
                Class<?> clazz = null;
                try {
                    clazz = Class.forName(String.format("%s.%s", this.getPackageName(), "pzMainDrawerActivity"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (clazz == null) {
                    try {
                        clazz = Class.forName(String.format("%s.%s", this.getPackageName(), "pzMainActivity"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (clazz == null) {
                    try {
                        clazz = Class.forName(String.format("%s.%s", this.getPackageName(), "pzDrawerMainActivity"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (clazz == null) {
                    try {
                        clazz = Class.forName(String.format("%s.%s", this.getPackageName(), "mxUpdateActivity"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (clazz == null) {
                    try {
                        clazz = Class.forName(String.format("%s.%s", this.getPackageName(), "empUpdateActivity"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (clazz != null) {
                    // nextInt(9999) + 1 gives an id from 1 to 9999. The id serves as both the
                    // notification id and the PendingIntent request code, so each notification
                    // gets its own PendingIntent carrying its own message extra.
                    int notifyId = new Random().nextInt(10000 - 1) + 1;
                    Intent notificationIntent = new Intent(this, clazz);
                    // The opened activity receives the raw message, not the extracted title, plus
                    // type "gcm".
                    notificationIntent.putExtra("message", message);
                    notificationIntent.putExtra("type", "gcm");

                    PendingIntent pendingRotateIntent = PendingIntent.getActivity(this, notifyId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


                    // smallIconId holds the layout found above; that layout is expected to contain
                    // text1, text2 and icon views.
                    RemoteViews mRemoteView = new RemoteViews(this.getPackageName(), smallIconId);
                    mRemoteView.setTextViewText(android.R.id.text1, "Notification");
                    mRemoteView.setTextViewText(android.R.id.text2, title);
                    mRemoteView.setImageViewResource(android.R.id.icon, largeIconId);


                    // From Android 8 a notification is only shown in a channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel id is TAG, the same id the builder below uses, and the app
                        // name is its visible name.
                        notificationManager.createNotificationChannel(new NotificationChannel(TAG, appName, NotificationManager.IMPORTANCE_DEFAULT));
                    }

                    // The extracted title is used as ticker, content text and the custom view's
                    // second line; the app name is the content title.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG)
                            .setSmallIcon(icon)
                            .setContentTitle(appName)
                            .setTicker(title)
                            .setContentText(title)
                            .setAutoCancel(true)
                            .setContent(mRemoteView);

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // The default notification sound is set only when the device has one.
                    if (soundUri != null) builder.setSound(soundUri);

                    builder.setContentIntent(pendingRotateIntent);

                    Notification notification = builder.build();
                    notificationManager.notify(notifyId, notification);
                } else {
                    // Without a matching activity class no notification is shown; only this log
                    // line is written.
                    Log.d(this.getClass().getSimpleName(), "pz*Main*Activity class not found, make sure default class is called pzMainActivity / pzDrawerMainActivity / pzMainDrawerActivity");
                }

            }
        }

    }
}
