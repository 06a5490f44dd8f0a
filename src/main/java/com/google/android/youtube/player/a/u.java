/*
 * Adapts the player interface onto a remote embedded player, forwarding each call to the matching
 * method on embeddedPlayer. Every RemoteException is rethrown wrapped in s, so no checked
 * exception leaves these methods. Only the fullscreen toggle also reaches connectionClient, which
 * hears the new state and then gets d().
 */
package com.google.android.youtube.player.a;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

/**
 * {@link com.google.android.youtube.player.e} implementation. Wraps a
 * remote implementation.
 */
public final class u implements com.google.android.youtube.player.e {

  private e connectionClient;
  private g embeddedPlayer;

  public u(final e connectionClient, final g embeddedPlayer) {
    this.connectionClient = c.a(connectionClient, "connectionClient cannot be null");
    this.embeddedPlayer = c.a(embeddedPlayer, "embeddedPlayer cannot be null");
  }

  @Override
  public View a() {
    try {
      // The value from s() is passed through x.a and cast to View; a failed cast is not caught
      // here, because only RemoteException is wrapped.
      return (View) x.a(embeddedPlayer.s());
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void a(final Configuration config) {
    try {
      embeddedPlayer.a(config);
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void a(final boolean fullscreen) {
    try {
      // The player is told first, so if it throws, connectionClient never hears of the new state.
      embeddedPlayer.a(fullscreen);
      connectionClient.a(fullscreen);
    } catch (RemoteException e) {
      throw new s(e);
    }
    // Outside the try block, so it runs only when both calls above have succeeded; a wrapped
    // exception leaves the method before reaching it.
    connectionClient.d();
  }

  @Override
  public boolean a(final int keyCode, final KeyEvent event) {
    try {
      return embeddedPlayer.a(keyCode, event);
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public boolean a(final Bundle bundle) {
    try {
      return embeddedPlayer.a(bundle);
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void b() {
    try {
      embeddedPlayer.m();
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void b(final boolean enabled) {
    try {
      embeddedPlayer.e(enabled);
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public boolean b(final int keyCode, final KeyEvent event) {
    try {
      return embeddedPlayer.b(keyCode, event);
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void c() {
    try {
      embeddedPlayer.n();
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void d() {
    try {
      embeddedPlayer.o();
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void e() {
    try {
      embeddedPlayer.p();
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void f() {
    try {
      embeddedPlayer.q();
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public void g() {
    try {
      embeddedPlayer.l();
    } catch (RemoteException e) {
      throw new s(e);
    }
  }

  @Override
  public Bundle h() {
    try {
      // The Bundle comes back from embeddedPlayer as received, with nothing added or checked here.
      return embeddedPlayer.r();
    } catch (RemoteException e) {
      throw new s(e);
    }
  }
}
