/*
 * Seeds af_videos with two active rows inserted out of order and one inactive row. It then opens
 * menu entry 7 and checks that the list shows only the active titles, sorted by video_o_id. A tap
 * must hand the row's URL to the system as an ACTION_VIEW intent rather than play it inside the
 * app.
 */
package com.nortavan.airforce.media;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavan.airforce.pzMainActivity;
import com.nortavan.airforce.reusable.AppScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the menu's video lists the active af_videos rows in order; a tap opens the video's address. */
@RunWith(RobolectricTestRunner.class)
public class afVideoFragmentTest
{
    @Test
    public void menuListsVideosAndATapViewsTheVideo() throws Exception
    {
        pzMainActivity activity = AppScreen.start();
        AppScreen.sql("DELETE FROM af_videos");
        String insert = "INSERT INTO af_videos (video_o_id, video_title, video_url, video_active) VALUES (?, ?, ?, ?)";
        AppScreen.sql(insert, 2, "Aftermovie", "https://video.example/aftermovie", 1);
        // This row is inserted after the one with video_o_id 2 but is expected first, so list
        // order comes from video_o_id, not from insertion order.
        AppScreen.sql(insert, 1, "Teaser", "https://video.example/teaser", 1);
        AppScreen.sql(insert, 3, "Removed", "https://video.example/removed", 0);

        Fragment screen = AppScreen.openMenu(activity, 7);
        assertTrue(screen instanceof afVideoFragment);
        ListView list = screen.getView().findViewById(android.R.id.list);
        // Two children are expected: Teaser (1) and Aftermovie (2); the row with video_active 0 is
        // dropped.
        AppScreen.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Teaser", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Aftermovie", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // Position 1 is Aftermovie, so its URL, not the first row's, must be the intent's data.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://video.example/aftermovie", opened.getDataString());
    }
}
