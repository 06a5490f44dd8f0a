package com.google.android.youtube.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the YouTube Android Player API's embedded-player interface (shortened name e; the
 * library is not served here): the calls a player view makes on its embedded player, which
 * a.u implements.
 */
public interface e
{
    View a();

    void a(Configuration config);

    void a(boolean fullscreen);

    boolean a(int keyCode, KeyEvent event);

    boolean a(Bundle bundle);

    void b();

    void b(boolean enabled);

    boolean b(int keyCode, KeyEvent event);

    void c();

    void d();

    void e();

    void f();

    void g();

    Bundle h();
}
