/*
 * Reports whether the device currently has a connected network by asking ConnectivityManager for
 * the active network and checking that it is both available and connected. A single shared
 * instance is handed out.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private static NetworkChecker instance = new NetworkChecker();
    static Context context;
    ConnectivityManager connectivityManager;
    boolean connected = false;

    public static NetworkChecker getInstance(Context ctx) {
        context = ctx;
        return instance;
    }

    public Boolean isNetworkAvailable(Context context) {
        try {
            connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo =
                    connectivityManager.getActiveNetworkInfo();
            // When the last call threw, the catch returns the value from the previous successful
            // call, and false when there has been none.
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            return connected;
        } catch (Exception e) {
            return connected;
        }
    }

}
