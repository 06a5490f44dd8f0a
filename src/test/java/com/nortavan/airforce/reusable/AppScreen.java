package com.nortavan.airforce.reusable;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;
import com.squareup.picasso.PicassoProvider;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests of the menu's screens (J9-J16): starts the app at pzMainActivity as a launch
 * does, puts rows in its database, opens a menu entry, and waits for the queries and image loads
 * that run in the background.
 */
public final class AppScreen
{
    private AppScreen()
    {
    }

    /**
     * Merchandise is unlocked (first-launch flag set) so every menu entry opens.
     */
    public static pzMainActivity start()
    {
        // The host's part: a device starts the manifest's content providers, and has its external
        // storage mounted, with room for the image cache and the app allowed to write there.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RuntimeEnvironment.getApplication().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE)
                .edit().putBoolean("pzFirstLaunch2018v1", true).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        pzMainActivity activity = Robolectric.buildActivity(pzMainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Runs one statement on the app's database; the database lives as long as the process, so
     * each test empties the tables it fills.
     */
    public static void sql(String statement, Object... args)
    {
        AppDatabase.getInstance().getWritableDatabase().execSQL(statement, args);
    }

    /**
     * Taps the menu entry at the position and returns the screen it put in R.id.container.
     */
    public static Fragment openMenu(pzMainActivity activity, int position)
    {
        ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("afMenuFragment")).getListView();
        menu.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(com.nortavan.airforce.R.id.container);
    }

    /**
     * Taps the view as a finger does: down and up at its centre, sent to the screen part that
     * holds it (a grid, say), then the time a list waits before it performs a click.
     */
    public static void touch(View holder, View view)
    {
        int[] from = new int[2];
        int[] at = new int[2];
        holder.getLocationInWindow(from);
        view.getLocationInWindow(at);
        float x = at[0] - from[0] + view.getWidth() / 2f;
        float y = at[1] - from[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Runs the main looper until the condition holds, moving the clock on so that the delayed
     * messages of the background loopers (Picasso's dispatcher) come due too.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
