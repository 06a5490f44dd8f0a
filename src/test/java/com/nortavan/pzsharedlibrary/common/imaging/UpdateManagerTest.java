/*
 * Tests of UpdateManager and AppDatabase.batchSave, run under Robolectric with a LocalServerRule
 * whose base url each update is pointed at after the test writes its data to it. setUp creates the
 * database and manager singletons and installs a data source that maps only the "areas" and "days"
 * keys to columns; it returns null for every other key. The handler turns each callback into a
 * string in events, so a test can compare the exact order of callbacks. update() starts a GET and
 * waits for success or error, then lets late work run before the test asserts.
 */
package com.nortavan.pzsharedlibrary.common.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.eclipsesource.json.JsonValue;
import com.nortavan.airforce.LocalServerRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules J17 rests on: the field map, the update of rows already there, progress, and errors. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest
{
    @Rule
    public LocalServerRule server = new LocalServerRule();

    private final List<String> events = new ArrayList<>();

    private final UpdateManager.UpdateHandler handler = new UpdateManager.UpdateHandler()
    {
        public void onStart() { events.add("start"); }
        // Recorded as "table progress/total"; for example, two area rows give "areas 1/2" and then
        // "areas 2/2".
        public void onProgress(String tableName, int progress, int total) { events.add(tableName + " " + progress + "/" + total); }
        // JsonValue prints as JSON, so a string value keeps its quotes, as in version="7".
        public void onResult(String table, JsonValue jsonElement) { events.add(table + "=" + jsonElement); }
        public void onSuccess() { events.add("success"); }
        public void onCancel() { events.add("cancel"); }
        public void onError(Error error) { events.add("error"); }
    };

    @Before
    public void setUp()
    {
        Context context = RuntimeEnvironment.getApplication();
        AppDatabase.initInstance(context, 1, false);
        UpdateManager.initInstance(context, "af");
        // "details.name": the name inside the row's "details", an object or a JSON string (for days, the date).
        UpdateManager.getInstance().setDataSource((updateManager, key) -> {
            // Null tells the manager that a key has no column map; in the first test "sponsors" is
            // such a key and produces no event at all.
            if (!key.equals("areas") && !key.equals("days"))
                return null;
            String prefix = key.equals("areas") ? "area" : "day";
            LinkedHashMap<String, String> columns = new LinkedHashMap<>();
            // The row's "id" goes to area_o_id or day_o_id, depending on the key.
            columns.put("id", prefix + "_o_id");
            columns.put("details.name", key.equals("areas") ? "area_name" : "day_date");
            Map<String, LinkedHashMap<String, String>> map = new HashMap<>();
            map.put("insert", columns);
            map.put("update", columns);
            // The check map holds only the id column, so an incoming row is matched to a stored
            // one by id alone.
            map.put("check", new LinkedHashMap<>(Map.of("id", prefix + "_o_id")));
            return map;
        });
    }

    private void update(String accessToken) throws Exception
    {
        UpdateManager.getInstance().startUpdate(server.server.getBaseUrl() + "/update", accessToken, UpdateManager.UpdateMethod.GET, handler);
        // Waits for either end callback, so a failed update does not hang the test.
        LocalServerRule.waitFor(() -> events.contains("success") || events.contains("error"));
        // Anything the task still posts after that.
        Thread.sleep(200);
        // Runs anything posted to the main looper, so an extra late callback lands in events and
        // breaks the exact-list asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savesMappedRowsUpdatesRowsAlreadyThereAndReportsEachRow() throws Exception
    {
        // Row 3 already exists with the name "Old"; the count of 2 below shows it was updated in
        // place rather than added a second time.
        AppDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO af_areas (area_o_id, area_name) VALUES (?, ?)", new Object[]{3, "Old"});
        // Row 3 has an object as details and a name padded with spaces; row 4 has details as a
        // JSON string. The asserts expect "Main stage" trimmed and "Tent" read from the string.
        server.writeData("{\"version\":\"7\",\"sponsors\":[{\"id\":\"1\"}],\"areas\":["
                + "{\"id\":\"3\",\"details\":{\"name\":\" Main stage \"}},{\"id\":\"4\",\"details\":\"{\\\"name\\\":\\\"Tent\\\"}\"}]}");

        update("token");

        assertEquals(List.of("start", "version=\"7\"", "areas 1/2", "areas 2/2", "success"), events);
        Cursor cursor = AppDatabase.getInstance().query("SELECT area_o_id, area_name FROM af_areas ORDER BY area_o_id", null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Main stage", cursor.getString(1));
        cursor.moveToNext();
        assertEquals(4, cursor.getInt(0));
        assertEquals("Tent", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void aRefusedUpdateReportsOnlyTheErrorAndAnotherCanStart() throws Exception
    {
        server.writeData("{\"areas\":[{\"id\":\"3\",\"details\":{\"name\":\"Main stage\"}}]}");

        // Without an access token only start and error are reported, with no progress events.
        update(null);
        assertEquals(List.of("start", "error"), events);

        events.clear();
        // The second run succeeds, so the refused update left the manager free to start again.
        update("token");
        assertEquals(List.of("start", "areas 1/1", "success"), events);
    }

    @Test
    public void eachArrayOfANestedObjectGoesToItsOwnTable() throws Exception
    {
        server.writeData("{\"lineup\":{\"areas\":[{\"id\":\"3\",\"details\":{\"name\":\"Tent\"}}],\"days\":[{\"id\":\"5\",\"details\":{\"name\":\"Friday\"}}]}}");

        update("token");

        // Progress counts the rows of both arrays together, so the total is 2 and the count
        // carries on from areas into days.
        assertEquals(List.of("start", "lineup={}", "areas 1/2", "days 2/2", "success"), events);
    }

    @Test
    public void aNestedNumberIsSavedAsTextAndAMissingNestedFieldIsLeftOut() throws Exception
    {
        // A numeric name 5 must be stored as the text "5", and an empty details object must leave
        // area_name null.
        server.writeData("{\"areas\":[{\"id\":\"3\",\"details\":{\"name\":5}},{\"id\":\"4\",\"details\":{}}]}");

        update("token");

        Cursor cursor = AppDatabase.getInstance().query("SELECT area_o_id, area_name FROM af_areas ORDER BY area_o_id", null);
        cursor.moveToFirst();
        assertEquals("5", cursor.getString(1));
        cursor.moveToNext();
        assertEquals(4, cursor.getInt(0));
        assertNull(cursor.getString(1));
        cursor.close();
    }

    @Test
    public void aBatchWhoseLastEntryFailsIsNotReportedSaved()
    {
        HashMap<String, Object> check = new HashMap<>(Map.of("query", "SELECT _id FROM af_areas WHERE area_o_id = ?", "rows", new LinkedList<>(List.of("3"))));
        HashMap<String, Object> insert = new HashMap<>(Map.of("query", "INSERT INTO af_nothing (x) VALUES (?)", "rows", new LinkedList<>(List.of("3"))));
        // Insert and update both target af_nothing, and the test expects that statement to fail
        // for the single entry.
        HashMap<String, Object> entry = new HashMap<>(Map.of("check", check, "insert", insert, "update", insert, "key", new HashMap<>()));

        // batchSave must report false because its last and only entry failed.
        assertFalse(AppDatabase.getInstance().batchSave(new ArrayList<>(List.of(entry)), null));
    }
}
