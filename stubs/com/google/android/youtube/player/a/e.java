package com.google.android.youtube.player.a;

/**
 * Stand-in for the YouTube Android Player API's connection client (shortened name a.e; the
 * library is not served here): the calls u makes on it.
 */
public interface e
{
    void a(boolean fullscreen);

    void d();
}
