/*
 * Holds a one-way released flag: b() releases once by setting the flag, dropping the listener and
 * running the subclass hook d(), and c() performs the same release after passing a warning to
 * aa.a.
 */
package com.google.android.youtube.player.a;

/**
 * Base class for {@link com.google.android.youtube.player.g}.
 */
public abstract class a implements com.google.android.youtube.player.g {

  private com.google.android.youtube.player.g.a listener;
  private boolean released;

  protected boolean a() {
    return !released;
  }

  @Override
  public final void b() {
    if (a()) {
      // The flag is set before d() runs, so later b() or c() calls, including any made from inside
      // d(), find a() false and do nothing.
      released = true;
      listener = null;
      d();
    }
  }

  public final void c() {
    if (a()) {
      aa.a("The finalize() method for a YouTubeThumbnailLoader has work to do. You should have called release().");
      b();
    }
  }

  public abstract void d();
}
