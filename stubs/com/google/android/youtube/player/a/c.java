package com.google.android.youtube.player.a;

/**
 * Stand-in for the YouTube Android Player API's precondition helper (shortened name a.c; the
 * library is not served here).
 */
public final class c
{
    private c()
    {
    }

    /**
     * Returns the reference, or throws a NullPointerException with the message when it is null.
     */
    public static <T> T a(T reference, Object errorMessage)
    {
        if (reference == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
