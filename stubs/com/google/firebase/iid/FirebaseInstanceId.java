package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (the Play services app and the push servers are not
 * available here): the token is made on the device, a random id made on first use and kept in the
 * app's preferences "com.google.android.gms.appid", so it stays the same until the app data is
 * cleared.
 */
public class FirebaseInstanceId
{
    private final Context context;

    private FirebaseInstanceId(Context context)
    {
        this.context = context;
    }

    /**
     * The instance of the default FirebaseApp, which must have been initialised.
     */
    public static FirebaseInstanceId getInstance()
    {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        SharedPreferences preferences = this.context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null)
        {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).commit();
        }
        final String result = token;
        return new Task<InstanceIdResult>(() -> result);
    }
}
