/*
 * Robolectric tests for pzDraggableDialogFragment. A minimal Panel is shown from a pzFragment's
 * child manager and left to slide in to a resting Y of 25. The test then feeds touch events to the
 * drag bar or a Back key to the dialog. Simulated time is advanced with idle so animations finish.
 * Removal is confirmed by the "panel" tag disappearing from the parent's child manager.
 */
package com.nortavan.pzsharedlibrary.common.extended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.imaging.DialogImageManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * L14/L15: a draggable panel (a pzDialogFragment) opened by a pzFragment through its own manager slides in, is
 * dragged down past half the screen or closed with Back, and leaves through DialogImageManager.
 */
@RunWith(RobolectricTestRunner.class)
public class pzDraggableDialogFragmentTest
{
    /**
     * The panel's layout is an inner container with id dialog_inner holding a 50-pixel-high bar
     * with id dialog_drag_bar. The tests drive panel.dialogDragBar and read panel.innerParentView.
     */
    public static class Panel extends pzDraggableDialogFragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            LinearLayout root = new LinearLayout(getContext());
            RelativeLayout inner = new RelativeLayout(getContext());
            inner.setId(R.id.dialog_inner);
            LinearLayout bar = new LinearLayout(getContext());
            bar.setId(R.id.dialog_drag_bar);
            inner.addView(bar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            root.addView(inner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return root;
        }
    }

    private pzFragment parent;
    private Panel panel;

    @Before
    public void openPanel()
    {
        // The panel leaves through DialogImageManager, so that singleton is set up before anything
        // opens.
        DialogImageManager.initInstance(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        parent = new pzFragment();
        // commitNow attaches the parent at once, so its child manager can be used on the next
        // lines.
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        panel = new Panel();
        // Parent and manager are set before show. The later lookup of "panel" in the parent's
        // child manager depends on show using that manager.
        panel.setParentFragment(parent);
        panel.setParentFragmentManager(parent.getChildFragmentManager());
        panel.show(panel.getRealParentFragmentManager(), "panel");
        // One simulated second lets the slide-in finish at Y 25.
        idle(1000);
        assertEquals(25, (int) panel.innerParentView.getY());
    }

    private static void idle(long millis)
    {
        // idleFor advances the looper clock and runs everything due in that time, including
        // animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same current uptime, and x is fixed at 10. Only y
        // matters here.
        panel.dialogDragBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void dragPastHalfClosesShortDragSnapsBack()
    {
        int half = panel.getResources().getDisplayMetrics().heightPixels / 2;
        touch(MotionEvent.ACTION_MOVE, half);
        touch(MotionEvent.ACTION_MOVE, half);
        // After the moves, the inner view follows the finger to half − 75; for example, a half of
        // 400 gives Y 325.
        assertEquals(half - 75, (int) panel.innerParentView.getY());
        // Releasing at half the screen is not past the threshold, so the panel snaps back to 25
        // and stays added.
        touch(MotionEvent.ACTION_UP, half);
        idle(1000);
        assertEquals(25, (int) panel.innerParentView.getY());
        assertTrue(panel.isAdded());

        // Releasing 150 pixels below half passes the threshold, so the panel closes and is removed
        // from the parent's manager.
        touch(MotionEvent.ACTION_MOVE, half + 150);
        touch(MotionEvent.ACTION_UP, half + 150);
        idle(1000);
        assertNull(parent.getChildFragmentManager().findFragmentByTag("panel"));
        assertFalse(panel.isAdded());
    }

    @Test
    public void backKeyClosesWithTheAnimation()
    {
        panel.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The panel is still added right after Back because closing runs as an animation. After
        // two simulated seconds it is gone.
        assertTrue(panel.isAdded());
        idle(2000);
        assertNull(parent.getChildFragmentManager().findFragmentByTag("panel"));
    }
}
