/*
 * Tracks dialog fragments by tag and fades out and detaches a shared overlay ImageView once no
 * tagged dialogs remain. It is a lazily created singleton. removeDialog and fadeOutOverlay both
 * drop the overlay reference when their fade ends. fadeOutOverlay also resets all dialog
 * bookkeeping.
 */
package com.nortavan.pzsharedlibrary.common.imaging;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogImageManager {
    private static DialogImageManager instance;
    private Object context;
    private Fragment fragmentManager;
    private ImageView overlay;
    private HashMap<String,DialogFragment> dialogs = new HashMap<String,DialogFragment>();
    /**
     * The size of this list, not of the map, decides whether removeDialog fades the overlay.
     */
    private ArrayList<String> dialogTags = new ArrayList<String>();
    /**
     * While true, removeDialog never fades the overlay.
     */
    private boolean keepOverlay = false;
    private boolean pending = false;
    /**
     * Gates fadeOutOverlay, and either fade's end resets it to false.
     */
    private boolean overlayVisible = false;

    private DialogImageManager(Context c) {
        this.context = c;
    }

    /**
     * Returns null until initInstance has run.
     */
    public static DialogImageManager getInstance()
    {
        return instance;
    }

    /**
     * Only the first call's context is kept.
     */
    public static void initInstance(Context c){
        if (instance == null) {
            instance = new DialogImageManager(c);
        }
    }

    public void removeDialog(String tag) {

        // An unknown tag changes nothing here, but the overlay check below still runs. So it can
        // still fade the overlay when the list is empty.
        if (dialogs.containsKey(tag)) {
            dialogs.remove(tag);
            try {
                // ArrayList.remove(Object) drops only the first matching tag.
                dialogTags.remove(tag);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Requiring a parent ensures the overlay is still attached before animating it out over
        // 350 ms.
        if (keepOverlay==false && dialogTags.size()==0 && overlay!=null && overlay.getParent()!=null) {
            overlay.animate().alpha(0.0f).setDuration(350L).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    try {
                        if (overlay!=null) {
                            ((ViewGroup)overlay.getParent()).removeView(overlay);
                            overlay = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    overlayVisible = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }).start();
        }
    }

    public void fadeOutOverlay(boolean useDelay) {
        // Waits 1000 ms when asked, otherwise runs on the next pass of the handler's looper.
        long delay = (useDelay) ? 1000 : 0;

        // A Handler created this way binds to the calling thread's Looper, so the caller must be
        // on a looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The check happens when the runnable runs, not when it is posted, so a
                // removeDialog fade finishing during the delay makes this a no-op.
                if (overlayVisible && overlay!=null) {
                    overlay.animate().alpha(0.0f).setDuration(250L).setStartDelay(0).setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            try {
                                if (overlay!=null) {
                                    ((ViewGroup)overlay.getParent()).removeView(overlay);
                                    overlay = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Unlike removeDialog, this drops every tracked dialog and the
                            // fragment reference.
                            dialogs.clear();
                            dialogTags.clear();
                            fragmentManager = null;
                            overlayVisible = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    }).start();}
            }
        }, delay);
    }
}
