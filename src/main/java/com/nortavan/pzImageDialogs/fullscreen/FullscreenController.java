/*
 * Defines the shared state and contract for hiding and showing an activity's system bars: an
 * activity, a target view, an int of option bits and a visibility listener that is never null. The
 * create factory returns the immersive implementation. enable sets things up, and hide, show and
 * isVisible then drive and report the bar state.
 */
package com.nortavan.pzImageDialogs.fullscreen;

import android.app.Activity;
import android.view.View;

public abstract class FullscreenController {
    public interface VisibilityListener {
        public void onVisibilityChanged(boolean visible);
    }

    /**
     * Shared default that also replaces a null passed to setListener, so subclasses can call
     * listener without a null check.
     */
    private static VisibilityListener noOpListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
        }
    };

    protected Activity activity;
    protected View view;
    protected int flags;
    protected VisibilityListener listener=noOpListener;

    protected FullscreenController(Activity activity, View view, int flags) {
        this.activity=activity;
        this.view=view;
        this.flags=flags;
    }

    /**
     * Ignores the API level and always builds an ImmersiveFullscreenController.
     */
    public static FullscreenController create(Activity activity, View view,
                                              int flags) {
        return(new ImmersiveFullscreenController(activity, view, flags));
    }

    public abstract void enable();

    public void setListener(VisibilityListener listener) {
        this.listener = (listener == null) ? noOpListener : listener;
    }

    public abstract boolean isVisible();

    public abstract void hide();

    public abstract void show();
}
