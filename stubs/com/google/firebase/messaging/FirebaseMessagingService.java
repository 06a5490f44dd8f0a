package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService (the Play services app and the push servers are
 * not available here): an Android Service that hands each start intent with the action
 * "com.google.firebase.MESSAGING_EVENT" to onMessageReceived as a RemoteMessage of its extras, and
 * each with "com.google.firebase.messaging.NEW_TOKEN" to onNewToken with its "token" extra.
 */
public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage message)
    {
    }

    public void onNewToken(String token)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.getExtras() != null)
        {
            this.onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
        {
            this.onNewToken(intent.getStringExtra("token"));
        }
        this.stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }
}
