package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's thumbnail loader interface (shortened name g; the
 * library is not served here), which a.a implements: release with b().
 */
public interface g
{
    void b();

    /**
     * The loader's listener type (shortened name g.a); a.a only holds one, so it has no members
     * here.
     */
    interface a
    {
    }
}
