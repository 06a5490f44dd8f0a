/*
 * Robolectric tests of InfoManager against a LocalServerRule server. Starting pzMainActivity
 * registers the device, stores a 32-character hash and three flags in "pzSharedAppPrefs", and a
 * restart sends the stored hash back so it stays the same. Further tests post items and likes,
 * list them, and count likes. They check the failure cases: an unknown route, an answer that is
 * not an array, and no active network. Callbacks can come back off the test thread, so most tests
 * wait with LocalServerRule.waitFor until the expected number of results arrives.
 */
package com.nortavan.pzsharedlibrary.common.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.LocalServerRule;
import com.nortavan.airforce.pzMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J20: the device registration the app starts, and posts, lists and like counts against the server. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerTest
{
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void theAppRegistersTheDeviceAndKeepsTheHashTheServerGave() throws Exception
    {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pzSharedAppPrefs", Context.MODE_PRIVATE);
        // The controller is kept so the same activity can be recreated later as a restart.
        ActivityController<pzMainActivity> app = Robolectric.buildActivity(pzMainActivity.class).setup();
        // Registration runs asynchronously, so the test waits for the hash to be saved.
        LocalServerRule.waitFor(() -> prefs.contains("pzAppHash"));
        String hash = prefs.getString("pzAppHash", null);
        assertEquals(32, hash.length());
        assertTrue(prefs.getBoolean("pzRegisteredDevice", false));
        assertTrue(prefs.getBoolean("pzRegisteredUser", false));
        assertTrue(prefs.getBoolean("pzRegisteredHash", false));

        // The next start sends the stored hash, so the server keeps the same device.
        prefs.edit().remove("pzRegisteredHash").commit();
        app.recreate();
        // Once the flag is back, the hash still matches, so the server kept the device.
        LocalServerRule.waitFor(() -> prefs.contains("pzRegisteredHash"));
        assertEquals(hash, prefs.getString("pzAppHash", null));
    }

    @Test
    public void postedItemsComeBackInTheListAndARefusedPostIsFalse() throws Exception
    {
        InfoManager.initInstance(RuntimeEnvironment.getApplication(), null, "token");
        String base = server.server.getBaseUrl();
        List<Object> results = new ArrayList<>();
        Bundle item = new Bundle();
        item.putString("title", "Cap");
        item.putInt("count", 2);

        // The two posts may finish in either order. The known route gives true and "/nothing"
        // gives false, so contains is used instead of positions.
        InfoManager.getInstance().post(base + "/post/wishlist", item, results::add);
        InfoManager.getInstance().post(base + "/nothing", item, results::add);
        LocalServerRule.waitFor(() -> results.size() == 2);
        assertTrue(results.contains(true));
        assertTrue(results.contains(false));

        results.clear();
        // The list callback gets a status and a JSON array, recorded in that order.
        InfoManager.getInstance().list(base + "/list/wishlist", new Bundle(), (result, list) -> {
            results.add(result);
            results.add(list);
        });
        LocalServerRule.waitFor(() -> results.size() == 2);
        assertTrue((Boolean) results.get(0));
        JsonArray list = (JsonArray) results.get(1);
        assertEquals(1, list.size());
        JsonObject posted = list.get(0).asObject();
        // The posted item comes back with exactly its two fields. The Bundle int 2 returns as a
        // number, not a string.
        assertEquals(2, posted.size());
        assertEquals("Cap", posted.getString("title", null));
        assertEquals(2, posted.getInt("count", 0));
    }

    @Test
    public void likesAreCountedOncePerDevice() throws Exception
    {
        InfoManager.initInstance(RuntimeEnvironment.getApplication(), null, "token");
        String base = server.server.getBaseUrl();
        List<Object> results = new ArrayList<>();
        Bundle like = new Bundle();
        like.putString("hash", "device-1");
        // The same hash likes photo7 twice.
        InfoManager.getInstance().post(base + "/like/photo7", like, results::add);
        InfoManager.getInstance().post(base + "/like/photo7", like, results::add);
        LocalServerRule.waitFor(() -> results.size() == 2);

        results.clear();
        InfoManager.getInstance().requestLikeCount(base + "/likes/photo7", new Bundle(), (status, value) -> {
            results.add(status);
            results.add(value);
        });
        LocalServerRule.waitFor(() -> results.size() == 2);
        assertEquals(true, results.get(0));
        // The second like from that device is not counted, so the count is 1.
        assertEquals(1, results.get(1));
    }

    @Test
    public void aListAnswerThatIsNoArrayIsFalse() throws Exception
    {
        InfoManager.initInstance(RuntimeEnvironment.getApplication(), null, "token");
        List<Object> results = new ArrayList<>();
        // A post route answers {"status":true}.
        InfoManager.getInstance().list(server.server.getBaseUrl() + "/post/wishlist", new Bundle(), (result, list) -> {
            results.add(result);
            results.add(list);
        });
        LocalServerRule.waitFor(() -> results.size() == 2);
        // An object answer gives a false status with a null list.
        assertEquals(Arrays.asList(false, null), results);
    }

    @Test
    public void aPostWithoutNetworkIsFalse()
    {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, post answers false right away, so no wait is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InfoManager.initInstance(RuntimeEnvironment.getApplication(), null, "token");
        List<Boolean> results = new ArrayList<>();
        InfoManager.getInstance().post(server.server.getBaseUrl() + "/post/wishlist", new Bundle(), results::add);
        assertEquals(List.of(false), results);
    }

    @Test
    public void aStatusOfOneSetsTheRegistrationFlags()
    {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pzSharedAppPrefs", Context.MODE_PRIVATE);
        InfoManager manager = new InfoManager(RuntimeEnvironment.getApplication(), prefs);
        // requestType is set before parseResponse, and "all" makes it read both d_status and
        // u_status.
        manager.requestType = "all";
        manager.parseResponse("{\"d_status\":1,\"u_status\":1}", prefs.edit());
        // The assertion reads from prefs, so parseResponse has to save the editor it was given.
        assertTrue(prefs.getBoolean("pzRegisteredDevice", false) && prefs.getBoolean("pzRegisteredUser", false));
    }
}
