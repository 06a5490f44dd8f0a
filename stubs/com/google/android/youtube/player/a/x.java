package com.google.android.youtube.player.a;

/**
 * Stand-in for the YouTube Android Player API's object wrapper (shortened name a.x; the library is
 * not served here): carries an object (the player's view) across the remote interface.
 */
public final class x
{
    private final Object wrapped;

    public x(Object wrapped)
    {
        this.wrapped = wrapped;
    }

    /**
     * The object the wrapper carries.
     */
    public static Object a(x wrapper)
    {
        return wrapper.wrapped;
    }
}
