/*
 * Starts the app through AppScreen, replaces the social table's rows with three posts, opens the
 * menu entry at position 8, and checks both the list and a tap on its first row. The rows are
 * written before the screen opens. The screen's query then finishes in the background, so the
 * checks wait for the list to fill. The table is emptied first because the database outlives each
 * test.
 */
package com.nortavan.airforce.social;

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

/** J16: the menu's social feed lists the active posts newest first with their date; a tap opens the post. */
@RunWith(RobolectricTestRunner.class)
public class afSocialFragmentTest
{
    @Test
    public void menuListsPostsNewestFirstAndATapViewsThePost() throws Exception
    {
        pzMainActivity activity = AppScreen.start();
        AppScreen.sql("DELETE FROM af_social");
        String insert = "INSERT INTO af_social (social_o_id, social_text, social_date, social_url, social_active) VALUES (?, ?, ?, ?, ?)";
        AppScreen.sql(insert, 1, "Tickets on sale", "2018-05-01 10:00:00", "https://social.example/1", 1);
        AppScreen.sql(insert, 2, "Line-up announced", "2018-06-01 12:00:00", "https://social.example/2", 1);
        // This post has the newest date but social_active 0. A list of two rows that starts with
        // the June post therefore shows inactive posts are left out, not sorted last.
        AppScreen.sql(insert, 3, "Deleted post", "2018-07-01 12:00:00", "https://social.example/3", 0);

        Fragment screen = AppScreen.openMenu(activity, 8);
        assertTrue(screen instanceof afSocialFragment);
        ListView list = screen.getView().findViewById(android.R.id.list);
        // waitFor drives the main looper for up to ten seconds. A child count of 2 means the query
        // ran and both active rows were laid out.
        AppScreen.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Line-up announced", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2018-06-01 12:00:00", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("Tickets on sale", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // The tap on row 0 must start a VIEW intent for that post's URL. The test reads it from
        // Robolectric's record of started activities, so nothing is launched.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://social.example/2", opened.getDataString());
    }
}
