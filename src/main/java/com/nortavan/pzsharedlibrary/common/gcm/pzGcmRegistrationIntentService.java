/*
 * An IntentService that fetches the current Firebase instance-ID token and hands it to
 * GcmManager.storeRegistration, which posts it and broadcasts the result. GcmManager.register and
 * pzGcmIntentService.onNewToken both start it.
 */
package com.nortavan.pzsharedlibrary.common.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class pzGcmRegistrationIntentService extends IntentService {

    private static final String TAG = pzGcmRegistrationIntentService.class.getSimpleName();

    private static final String[] TOPICS = {"global"};

    public pzGcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            final GcmManager instance = GcmManager.getInstance();
            // Firebase is initialised here before FirebaseInstanceId is used.
            FirebaseApp.initializeApp(this);
            // Without GcmManager.init, no token is requested and nothing is broadcast.
            if (instance != null) {
                // The listener runs asynchronously, after onHandleIntent may have returned. Only
                // success is handled here, so a failed token task produces no broadcast.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        Log.i(TAG, "GCM Registration Token: " + token);
                        instance.storeRegistration(token);
                    }
                });
            }
        } catch (Exception e) {
            // Only exceptions thrown synchronously land here. The flag is cleared and a failure
            // broadcast is sent, so a registered GcmManager receiver reports FAILED.
            Log.d(TAG, "Failed to complete token refresh", e);

            sharedPreferences.edit().putBoolean("pzSentTokenToServer", false).apply();

            Intent registrationComplete = new Intent("pzRegistrationFailed");
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }


    }


}
