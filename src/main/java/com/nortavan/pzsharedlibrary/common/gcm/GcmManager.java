/*
 * A process-wide singleton that runs push-token registration and reports the outcome to one
 * callback. init stores the ids and context and builds a local broadcast receiver. register checks
 * Google Play services, then starts pzGcmRegistrationIntentService. That service obtains a token
 * and calls storeRegistration, which posts it through InfoManager, saves the outcome under
 * "pzSentTokenToServer" in the default SharedPreferences, and broadcasts pzRegistrationComplete or
 * pzRegistrationFailed. The receiver turns those broadcasts into callback calls, but only while
 * registerReceiverIfNeeded has it registered. All state is static, and getInstance returns null
 * until init runs.
 */
package com.nortavan.pzsharedlibrary.common.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.nortavan.pzsharedlibrary.common.imaging.InfoManager;

public class GcmManager {

    private static final String TAG = "a";

    private static String registrationIdKey = "pzGcmRegistrationId";
    private static String senderId;
    private static String projectId;


    /**
     * Replaced on each register call, so only the most recent caller hears results.
     */
    private static RegistrationCallback callback;
    private static BroadcastReceiver receiver;
    /**
     * Keeps registerReceiverIfNeeded from adding the same receiver twice; reset by
     * unregisterReceiver.
     */
    private static boolean receiverRegistered;
    private static Context appContext;

    private static GcmManager instance = null;

    public static GcmManager getInstance() {
        return instance;
    }

    /**
     * Only the first call has any effect. Later calls keep the original ids, context and receiver.
     */
    public static void init(Context context, String projectId, String senderId) {
        if (instance == null) {
            GcmManager.projectId = projectId;
            GcmManager.senderId = senderId;
            instance = new GcmManager();

            appContext = context;

            createReceiver();

        }
    }

    private GcmManager() {
    }

    private static void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The outcome comes from the saved flag, not only from the action. A
                // pzRegistrationComplete broadcast while the flag is false still reports FAILED.
                boolean sentToken = sharedPreferences.getBoolean("pzSentTokenToServer", false);
                String action = intent.getAction();

                // Actions are compared case-insensitively; any other action is ignored.
                if (action.equalsIgnoreCase("pzRegistrationComplete")) {
                    if (sentToken) {
                        if (callback != null) callback.onSuccess(RegistrationStatus.SUCCESS);
                    } else {
                        if (callback != null) callback.onFailure(RegistrationStatus.FAILED);
                    }
                } else if (action.equalsIgnoreCase("pzRegistrationFailed")) {
                    if (callback != null) callback.onFailure(RegistrationStatus.FAILED);
                }
            }
        };

    }

    /**
     * A single receiver instance is registered under two filters, one per action.
     */
    private void registerReceivers() {
        Log.d(TAG, "Register receiver!");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("pzRegistrationComplete"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("pzRegistrationFailed"));
        receiverRegistered = true;
    }

    /**
     * Maps the availability result: SUCCESS gives GOOGLE_PLAY_INSTALLED, a user-resolvable error
     * gives GOOGLE_PLAY_NOT_UPTODATE, and any other code gives GOOGLE_PLAY_NOT_INSTALLED.
     */
    private RegistrationStatus checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(appContext);
        if (resultCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                return RegistrationStatus.GOOGLE_PLAY_NOT_UPTODATE;
            } else {
                return RegistrationStatus.GOOGLE_PLAY_NOT_INSTALLED;
            }
        }
        return RegistrationStatus.GOOGLE_PLAY_INSTALLED;
    }

    /**
     * If InfoManager has no instance, nothing is posted, saved or broadcast, so no callback fires
     * for this attempt.
     */
    public void storeRegistration(String token) {
        Log.d(TAG, "Store the registration");
        Bundle bundle = new Bundle();
        bundle.putString("reg_id", token);
        if (InfoManager.getInstance() != null) {

            // The token goes out under senderId in a bundle keyed "reg_id".
            InfoManager.getInstance().post(senderId, bundle, new InfoManager.BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                    // The flag is written before the broadcast. apply() updates the in-memory
                    // preferences at once, so the receiver reads the new value.
                    sharedPreferences.edit().putBoolean("pzSentTokenToServer", success).apply();

                    Intent intent;
                    if (success) {
                        intent = new Intent("pzRegistrationComplete");
                    } else {
                        intent = new Intent("pzRegistrationFailed");
                    }
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Failure paths report to the callback synchronously; success arrives later through the
     * broadcast receiver. The passed project id overwrites the one given to init.
     */
    public void register(String gcmProjectId, RegistrationCallback registrationCallback) {
        Log.d(TAG, "Do registration");
        projectId = gcmProjectId;
        callback = registrationCallback;
        RegistrationStatus regStatus = checkPlayServices();

        // Start IntentService to register this application with GCM.
        if (regStatus == RegistrationStatus.GOOGLE_PLAY_INSTALLED) {
            try {
                Intent intent = new Intent(appContext, pzGcmRegistrationIntentService.class);
                // startService can throw, for example when the app may not start services at that
                // moment; this is reported as FAILED.
                appContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) callback.onFailure(RegistrationStatus.FAILED);
            }

        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
            // The Play services status itself is passed on, for example GOOGLE_PLAY_NOT_UPTODATE.
            if (callback != null) callback.onFailure(regStatus);
        }

    }


    public void registerReceiverIfNeeded() {
        if (!receiverRegistered) {
            registerReceivers();
        }
    }

    /**
     * Clears the flag so that a later registerReceiverIfNeeded registers the receiver again.
     */
    public void unregisterReceiver() {
        receiverRegistered = false;
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
    }



    public interface RegistrationCallback {
        void onSuccess(RegistrationStatus status);
        void onFailure(RegistrationStatus status);

    }

    /**
     * The first three values come from checkPlayServices; SUCCESS and FAILED report the outcome of
     * the token upload.
     */
    public enum RegistrationStatus {
        GOOGLE_PLAY_NOT_INSTALLED,
        GOOGLE_PLAY_NOT_UPTODATE,
        GOOGLE_PLAY_INSTALLED,
        SUCCESS,
        FAILED
    }


}
