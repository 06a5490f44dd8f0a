package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (the Play services app and the push servers are not
 * available here): the default app, holding the application context.
 */
public class FirebaseApp
{
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    /**
     * Makes the default app on the first call and returns it on every call.
     */
    public static synchronized FirebaseApp initializeApp(Context context)
    {
        if (defaultApp == null)
        {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    /**
     * Like the real one, it throws when initializeApp has not run.
     */
    public static synchronized FirebaseApp getInstance()
    {
        if (defaultApp == null)
        {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext()
    {
        return this.applicationContext;
    }
}
