package com.google.android.youtube.player.a;

import android.util.Log;

/**
 * Stand-in for the YouTube Android Player API's logger (shortened name a.aa; the library is not
 * served here).
 */
public final class aa
{
    private aa()
    {
    }

    /**
     * Logs the message, with any arguments formatted into it, as a warning.
     */
    public static void a(String message, Object... args)
    {
        Log.w("YouTubeAndroidPlayerAPI", String.format(message, args));
    }
}
