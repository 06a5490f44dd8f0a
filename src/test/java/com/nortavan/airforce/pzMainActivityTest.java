package com.nortavan.airforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.nortavan.airforce.home.afHomeFragment;
import com.nortavan.airforce.home.afMenuFragment;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;
import com.nortavan.pzsharedlibrary.common.imaging.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J1: the app starts with the side menu, the home screen and what the screens use set up. */
@RunWith(RobolectricTestRunner.class)
public class pzMainActivityTest
{
    @Test
    public void startShowsMenuAndHomeOverTheBundledDatabase()
    {
        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof afMenuFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof afHomeFragment);
        assertTrue(activity.currentFragment instanceof afHomeFragment);
        assertEquals("Airforce", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());

        // The bundled database was copied with its tables, and the image loader is there.
        assertEquals(0, AppDatabase.getInstance().query("SELECT * FROM af_days WHERE day_o_id = ?", new String[]{"-5"}).getCount());
        assertNotNull(ImageLoader.getInstance());
    }
}
