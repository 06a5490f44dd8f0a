/*
 * Runs QueryTask against a freshly created AppDatabase and checks how it turns a map of named
 * queries into a map of row lists. Each input entry holds SQL, bind arguments and a result key.
 * The task reports its start and its completion through the listener. The test polls until both
 * callbacks have arrived before inspecting the result.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The screens' query map: each query's rows come back under its "res" key; empty or failing queries are left out. */
@RunWith(RobolectricTestRunner.class)
public class QueryTaskTest
{
    /**
     * Builds one query entry: the SQL, its selection arguments (null when there are none) and the
     * key its rows are returned under.
     */
    private static HashMap<String, Object> query(String sql, String[] rows, String res)
    {
        HashMap<String, Object> q = new HashMap<>();
        q.put("query", sql);
        q.put("rows", rows);
        q.put("res", res);
        return q;
    }

    @Test
    public void rowsComeBackUnderTheirResultKeys() throws Exception
    {
        // Clears the singleton by reflection, so initInstance builds a new database for this test
        // instead of reusing one left by another test.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppDatabase.initInstance(RuntimeEnvironment.getApplication(), 1, false);
        // Inserts two rows, one of which the query's bind argument excludes, so the result must
        // hold exactly Anna.
        AppDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO af_friends (friend_name) VALUES (?)", new Object[]{"Anna"});
        AppDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO af_friends (friend_name) VALUES (?)", new Object[]{"Ben"});

        HashMap<String, Object> map = new HashMap<>();
        // The outer map keys only name the entries. Results are keyed by res, which is why the
        // test looks up people and not friends.
        map.put("friends", query("SELECT * FROM af_friends WHERE friend_name <> ?", new String[]{"Ben"}, "people"));
        map.put("none", query("SELECT * FROM af_areas", null, "areas"));
        map.put("broken", query("SELECT * FROM no_such_table", null, "broken"));
        final List<Object> results = new ArrayList<>();
        QueryTask task = new QueryTask();
        task.setCallback(new QueryTask.QueryTaskListener()
        {
            @Override
            public void onAsyncTaskStarting() { results.add("starting"); }

            @Override
            public void onAsyncTaskCompleted(boolean success, Object data) { results.add(success); results.add(data); }
        });
        // Polls for up to 200 rounds of 10 ms, about two seconds, idling the main looper each
        // round so callbacks posted there run. It stops once the start marker, the success flag
        // and the data are all recorded.
        task.execute(map);
        for (int i = 0; i < 200 && results.size() < 3; i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("starting", results.get(0));
        assertEquals(true, results.get(1));
        HashMap<?, ?> data = (HashMap<?, ?>) results.get(2);
        assertEquals(1, data.size());
        List<?> people = (List<?>) data.get("people");
        assertEquals(1, people.size());
        assertEquals("Anna", ((HashMap<?, ?>) people.get(0)).get("friend_name"));
        // Each row also carries indexer_name, equal here to friend_name.
        assertEquals("Anna", ((HashMap<?, ?>) people.get(0)).get("indexer_name"));
        // The empty af_areas query is left out and the failing query leaves no entry, while the
        // task still reports success.
        assertFalse(data.containsKey("areas"));
        assertNull(data.get("broken"));
    }
}
