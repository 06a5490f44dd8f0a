package com.nortavan.pzImageDialogs.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImmersiveFullscreenController extends LegacyFullscreenController {
    /**
     * Kept apart from the parent's visible field and set only from the system UI callback, so
     * hide and show change it only once that callback fires.
     */
    private boolean systemUiVisible = true;


    protected ImmersiveFullscreenController(Activity activity, View view,
                                            int flags) {
        super(activity, view, flags);

        // Field initializers have already run after super(), so with bit 2 set hideFlags becomes
        // LAYOUT_FULLSCREEN and showFlags gains LAYOUT_FULLSCREEN and FULLSCREEN on top of
        // LOW_PROFILE. hide applies showFlags and show applies hideFlags.
        if ((this.flags & 2) != 0) {
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
    }

    private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Only LOW_PROFILE is watched, and its presence is taken as the bars being hidden.
            if ((visibility & watchedFlags) != 0) {
                // Below Jelly Bean the action bar and the window FULLSCREEN flag are switched by
                // hand along with the system UI flags.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    activity.getActionBar().hide();
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                listener.onVisibilityChanged(false);
                systemUiVisible = false;
            }
            else {
                // Reapply the flags used while the bars are shown
                view.setSystemUiVisibility(hideFlags);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    activity.getActionBar().show();
                    activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                listener.onVisibilityChanged(true);
                systemUiVisible = true;
            }
        }
    };
    private int hideFlags = 0;
    private int showFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private int watchedFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    @Override
    public void enable() {
        // Until enable() runs, no callback is registered and isVisible() stays true.
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public boolean isVisible() {
        return(systemUiVisible);
    }

    @Override
    public void hide() {
        view.setSystemUiVisibility(showFlags);
    }

    @Override
    public void show() {
        view.setSystemUiVisibility(hideFlags);
    }
}
