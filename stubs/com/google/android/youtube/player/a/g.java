package com.google.android.youtube.player.a;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

/**
 * Stand-in for the YouTube Android Player API's remote embedded player (shortened name a.g; the
 * library is not served here): the calls u makes on it, each of which may fail with a
 * RemoteException.
 */
public interface g
{
    x s() throws RemoteException;

    void a(Configuration config) throws RemoteException;

    void a(boolean fullscreen) throws RemoteException;

    boolean a(int keyCode, KeyEvent event) throws RemoteException;

    boolean a(Bundle bundle) throws RemoteException;

    void m() throws RemoteException;

    void e(boolean enabled) throws RemoteException;

    boolean b(int keyCode, KeyEvent event) throws RemoteException;

    void n() throws RemoteException;

    void o() throws RemoteException;

    void p() throws RemoteException;

    void q() throws RemoteException;

    void l() throws RemoteException;

    Bundle r() throws RemoteException;
}
