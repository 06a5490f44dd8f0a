/*
 * Hides and shows the status bar by toggling the window's FLAG_FULLSCREEN, and tracks visibility
 * in its own field. Each hide and show call notifies the listener. enable only adjusts layout
 * flags, and hide and show do not depend on it. The immersive subclass overrides all four
 * operations and keeps separate visibility state.
 */
package com.nortavan.pzImageDialogs.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacyFullscreenController extends FullscreenController {
    /**
     * Starts true and changes at once on hide or show.
     */
    private boolean visible=true;

    protected LegacyFullscreenController(Activity activity, View view,
                                         int flags) {
        super(activity, view, flags);
    }

    @Override
    public void enable() {
        // Bit 1 keeps the layout inside the system bars
        if ((flags & 1) == 0) {
            // setFlags takes a value and a mask, so both layout bits are set and no other window
            // flag changes.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean isVisible() {
        return(visible);
    }

    @Override
    public void hide() {
        // Bit 2 also toggles the status bar
        if ((flags & 2) != 0) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The listener runs before the field is updated, so a listener that calls isVisible still
        // sees the old value.
        listener.onVisibilityChanged(false);
        visible=false;
    }

    @Override
    public void show() {
        if ((flags & 2) != 0) {
            // A value of 0 with the FULLSCREEN mask clears only that one flag.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        listener.onVisibilityChanged(true);
        visible=true;
    }
}
