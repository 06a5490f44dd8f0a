/*
 * Calls static helpers of CommonUtils directly under Robolectric, each test building its own input
 * and checking one rule. The rules cover fragment creation by class name, turning caption text
 * into links, the extras reminder intents carry for pzLocalNotificationReceiver, a custom HTML
 * size tag, the countdown split and the free-space limit for saving images. Inputs use the map
 * keys and JSON shapes the helpers read. The tests share no state beyond Robolectric's shadowed
 * environment, which the storage test configures itself.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.lineup.afArtistFragment;
import com.nortavan.airforce.lineup.afAreaFragment;
import com.nortavan.pzsharedlibrary.common.receivers.pzLocalNotificationReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The rules the jobs rest on: the menu's fragment factory, caption links, reminder intents, the home countdown, saved images. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest
{
    @Test
    public void createFragmentPicksTheFactoryByArgumentCount() throws Exception
    {
        // The fragment class is given by its full name. With two trailing ints, the factory sets
        // both uniqueId and areaToOpen in the arguments, here 4 and -1.
        Fragment artists = CommonUtils.createFragment("com.nortavan.airforce.lineup.afArtistFragment", 4, -1);
        assertTrue(artists instanceof afArtistFragment);
        assertEquals(4, artists.getArguments().getInt("uniqueId"));
        assertEquals(-1, artists.getArguments().getInt("areaToOpen"));
        // With one trailing int, only uniqueId is set, and a different fragment class is built.
        Fragment areas = CommonUtils.createFragment("com.nortavan.airforce.lineup.afAreaFragment", 2);
        assertTrue(areas instanceof afAreaFragment);
        assertEquals(2, areas.getArguments().getInt("uniqueId"));
    }

    @Test
    public void linkifyTurnsMentionsTagsAndWebAddressesIntoLinks()
    {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("Go @bob_s for #fest2019 on www.example.com");
        // The three flags and two base URLs decide which kinds of text become links. As the
        // assertions show, mentions get the first base URL prepended and hashtags the second.
        CommonUtils.linkifyTextDefault(view, true, true, true, "http://www.twitter.com/", "http://www.twitter.com/search/");
        Spanned text = (Spanned) view.getText();
        List<String> links = new ArrayList<>();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
            links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + "=" + span.getURL());
        // There must be exactly three spans, one each for the mention, the hashtag and the web
        // address, with none on the other words.
        assertEquals(3, links.size());
        assertTrue(links.contains("@bob_s=http://www.twitter.com/@bob_s"));
        assertTrue(links.contains("#fest2019=http://www.twitter.com/search/#fest2019"));
        assertTrue(links.contains("www.example.com=http://www.example.com"));
    }

    @Test
    public void reminderIntentCarriesTheReceiversExtrasOnlyForAFutureTime()
    {
        HashMap<String, Object> artist = new HashMap<>();
        artist.put("_id", "9");
        // One hour ahead, so the fire date is in the future and an intent is built.
        artist.put("notif_fireDate", new Date(System.currentTimeMillis() + 3600000));
        artist.put("notif_alert", "Band starts at Main");
        artist.put("notif_open", "com.nortavan.airforce.pzMainActivity");
        artist.put("notif_fragment", "com.nortavan.airforce.lineup.afArtistFragment");
        artist.put("notif_title", "Artist reminder");
        artist.put("notif_type", "favorite");
        artist.put("notif_random", 142);
        artist.put("notif_layout", 11);
        artist.put("notif_small_icon", 12);
        artist.put("notif_icon", 13);
        // Area ids mix a number and a numeric string, as parsed JSON may carry either.
        artist.put("art_area_ids", Json.parse("[3,\"5\"]").asArray());
        artist.put("sort_area", "5");
        Intent intent = CommonUtils.buildAlarmIntent(RuntimeEnvironment.getApplication(), artist);
        assertEquals(pzLocalNotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Band starts at Main", intent.getStringExtra("alarm_message"));
        assertEquals("Artist reminder", intent.getStringExtra("alarm_title"));
        assertEquals("com.nortavan.airforce.pzMainActivity", intent.getStringExtra("alarm_intent"));
        assertEquals("com.nortavan.airforce.lineup.afArtistFragment", intent.getStringExtra("alarm_fragment"));
        // The string id joins notif_type and _id with an underscore: favorite and 9 give
        // favorite_9.
        assertEquals("favorite_9", intent.getStringExtra("alarm_id"));
        // For a notif_random of 142 the test expects the integer id 2142 under alarm_i_id.
        assertEquals(2142, intent.getIntExtra("alarm_i_id", 0));
        assertEquals(11, intent.getIntExtra("alarm_layout", 0));
        assertEquals(12, intent.getIntExtra("alarm_small_icon", 0));
        assertEquals(13, intent.getIntExtra("alarm_icon", 0));

        // A fire date one second in the past makes the builder return null instead of an intent.
        artist.put("notif_fireDate", new Date(System.currentTimeMillis() - 1000));
        assertNull(CommonUtils.buildAlarmIntent(RuntimeEnvironment.getApplication(), artist));
    }

    @Test
    public void favouriteReminderWithoutAnAlertIdKeepsItsOwnId()
    {
        HashMap<String, Object> artist = new HashMap<>();
        artist.put("_id", "9");
        artist.put("art_o_id", "7");
        // The play time is keyed by day name inside a JSON object and lies far in the future, so
        // the reminder is still due.
        artist.put("sort_playtime", new JsonObject().add("Friday", new JsonArray().add("2099-07-20 21:30:00 GMT+0200")));
        artist.put("art_area_ids", Json.parse("[3,5]").asArray());
        // The null argument is the alert id. Without it, the integer id comes from the artist
        // itself, and with art_o_id 7 the test expects 107.
        Intent intent = CommonUtils.buildFavoriteAlarmIntent(RuntimeEnvironment.getApplication(), artist, "Europe/Amsterdam",
                "Band starts at Main", "com.nortavan.airforce.pzMainActivity", null, 11, 13, 12);
        assertEquals(107, intent.getIntExtra("alarm_i_id", 0));
    }

    @Test
    public void sizeTagTakesItsSizeFromAnyOfItsAttributes()
    {
        CommonUtils.HtmlTagHandler handler = new CommonUtils.HtmlTagHandler(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // The color attribute comes before sp, so the handler has to search the tag's attributes
        // for the size rather than take the first one. An sp of 30 gives a span of size 30.
        Spanned text = Html.fromHtml("<size color=\"red\" sp=\"30\">Big</size>", null, handler);
        assertEquals(30, text.getSpans(0, text.length(), AbsoluteSizeSpan.class)[0].getSize());
    }

    @Test
    public void countdownSplitsWholeDaysOffTheHours()
    {
        TimeZone zone = TimeZone.getTimeZone("Europe/Amsterdam");
        Date now = new Date(1_500_000_000_000L);
        // 86,405,000 ms is 86,400 s plus 5 s: one day and five seconds, with zero hours and
        // minutes in between.
        CommonUtils.TimeLeft oneDay = CommonUtils.getTimeDifference(now, new Date(now.getTime() + 86_405_000L), 0, zone, true);
        assertEquals("DAYS: 1\nHOURS: 0\nMINUTES: 0\nSECONDS: 5", oneDay.toString());
        // 93,784,000 ms is 93,784 s. 86,400 s make one day, leaving 7,384 s, which is 2 hours
        // (7,200 s), 3 minutes (180 s) and 4 seconds.
        CommonUtils.TimeLeft more = CommonUtils.getTimeDifference(now, new Date(now.getTime() + 93_784_000L), 0, zone, true);
        assertEquals("DAYS: 1\nHOURS: 2\nMINUTES: 3\nSECONDS: 4", more.toString());
        // An end before the start gives null rather than a negative countdown.
        assertNull(CommonUtils.getTimeDifference(new Date(now.getTime() + 1000), now, 0, zone, true));
    }

    @Test
    public void saveBitmapNeedsMoreThan25MegabytesAvailable()
    {
        // External storage is reported mounted, so only the free-space rule decides the outcome.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // 100000 blocks of 4 KiB, of which 6000 (about 23 MB) are available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 6000, 6000);
        // 6,000 blocks of 4,096 bytes are 24,576,000 bytes, below the limit, so nothing is saved
        // and null comes back.
        assertNull(CommonUtils.saveBitmap(bitmap, "/airforce", "/merch", "cap.jpg"));
        // 7,000 blocks are 28,672,000 bytes, above the limit, so the file is written. The returned
        // path joins the folder and file name without the base folder.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 7000, 7000);
        assertEquals("/merch/cap.jpg", CommonUtils.saveBitmap(bitmap, "/airforce", "/merch", "cap.jpg"));
    }
}
