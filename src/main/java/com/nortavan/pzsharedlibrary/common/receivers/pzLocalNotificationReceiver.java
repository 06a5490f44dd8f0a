package com.nortavan.pzsharedlibrary.common.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Receives the alarms that CommonUtils.scheduleAlarm sets with the intent built by
 * CommonUtils.buildAlarmIntent, and shows the reminder as a notification. Tapping it opens the
 * activity named in alarm_intent with alarm_fragment as an extra. alarm_i_id is the notification
 * id, so a later alarm with the same id replaces the shown one.
 */
public class pzLocalNotificationReceiver extends BroadcastReceiver
{
    private static final String CHANNEL_ID = "pzLocalNotifications";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        String message = extras.getString("alarm_message");
        String title = extras.getString("alarm_title");
        String targetActivity = extras.getString("alarm_intent");
        String targetFragment = extras.getString("alarm_fragment");
        int notifyId = extras.getInt("alarm_i_id");
        int layoutId = extras.getInt("alarm_layout");
        int smallIcon = extras.getInt("alarm_small_icon");
        int icon = extras.getInt("alarm_icon");

        // Without a small icon the platform refuses the notification, so the app icon is used.
        if (smallIcon == 0)
            smallIcon = context.getApplicationInfo().icon;

        Intent openIntent;
        if (targetActivity != null)
            openIntent = new Intent().setClassName(context, targetActivity);
        else
            openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        openIntent.putExtra("alarm_fragment", targetFragment);
        openIntent.putExtra("alarm_message", message);
        openIntent.putExtra("alarm_title", title);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        if (icon != 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));

        // The custom view writes to the platform text1, text2 and icon ids, like the push
        // notification's view.
        if (layoutId != 0)
        {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);
            remoteView.setTextViewText(android.R.id.text1, title);
            remoteView.setTextViewText(android.R.id.text2, message);
            if (icon != 0)
                remoteView.setImageViewResource(android.R.id.icon, icon);
            builder.setContent(remoteView);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (soundUri != null)
            builder.setSound(soundUri);

        notificationManager.notify(notifyId, builder.build());
    }
}
