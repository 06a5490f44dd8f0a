package com.google.android.youtube.player.a;

/**
 * Stand-in for the YouTube Android Player API's unchecked wrapper of a RemoteException (shortened
 * name a.s; the library is not served here).
 */
public final class s extends RuntimeException
{
    public s(Throwable cause)
    {
        super(cause);
    }
}
