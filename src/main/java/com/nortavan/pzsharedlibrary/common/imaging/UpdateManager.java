/*
 * Downloads one JSON payload through a Volley queue, hands scalar and object members to the
 * caller, and turns array members into per-row SQL insert, update and existence-check statements
 * that go to AppDatabase.batchSave. initInstance must run before getInstance, and setDataSource
 * must run before startUpdate or startUpdateWithField. Those methods start an UpdateTask only
 * while no update is running. The task's doInBackground blocks on the request, walks the response
 * in handleResponse, and builds statements in buildQueries from the column maps the DataSource
 * returns for each key. Callbacks reach the UpdateHandler, and finish clears the shared running
 * flag so a later update can start.
 */
package com.nortavan.pzsharedlibrary.common.imaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.eclipsesource.json.JsonValue;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.request.FormPostRequest;
import com.nortavan.pzsharedlibrary.common.request.QueryStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that registers itself on its own request queue as a finished listener; that callback
 * has an empty body.
 */
public class UpdateManager implements RequestQueue.RequestFinishedListener {
    /**
     * Created once by initInstance; later calls keep the first context and prefix.
     */
    protected static UpdateManager instance;
    /**
     * Held as Object and cast to Context where used; its main looper is where handler callbacks
     * are posted from the worker thread.
     */
    protected Object context;

    /**
     * Joined to every table name with an underscore, so prefix "app" and table "users" address
     * app_users.
     */
    private String prefix;
    private DataSource dataSource;

    /**
     * Set in startUpdateWithField and cleared only by finish; while true, further start calls are
     * ignored.
     */
    private boolean running = false;

    private RequestQueue requestQueue;

    /**
     * Throws rather than creating lazily, because construction needs a Context and prefix that
     * only initInstance receives.
     */
    public static synchronized UpdateManager getInstance() {
        if (UpdateManager.instance == null) {
            throw new NullPointerException("You forgot to call initInstance(Context) from your custom Application (recommended) or Activity)");
        }
        return UpdateManager.instance;
    }

    /**
     * A second call is ignored even if it passes a different context or prefix.
     */
    public static void initInstance(Context context, String prefix) {
        if (UpdateManager.instance == null) {
            UpdateManager.instance = new UpdateManager(context, prefix);
        }
    }

    private UpdateManager(Context context, String prefix) {
        this.context = context;
        this.prefix = prefix;

        this.requestQueue = this.getRequestQueue();
        this.requestQueue.addRequestFinishedListener(this);
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Falls back to the given context when getApplicationContext returns null.
            requestQueue = Volley.newRequestQueue(((Context) this.context).getApplicationContext() == null ? (Context) this.context : ((Context) this.context).getApplicationContext());
        }
        return requestQueue;
    }

    private <T> void addToQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Returns the singleton, which is this same object once initialized, so calls can be chained.
     */
    public UpdateManager setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return UpdateManager.getInstance();
    }

    @Override
    public void onRequestFinished(Request request) {

    }

    /**
     * The running task and the handler of the last accepted start; finish clears task but leaves
     * handler in place.
     */
    private UpdateTask task;
    private UpdateHandler handler;

    /**
     * Sends the token under the form or query field name access_token.
     */
    public void startUpdate(String url, String accessToken, UpdateMethod method, UpdateHandler handler) {
        this.startUpdateWithField(url, "access_token", accessToken, method, handler);
    }

    public void startUpdateWithField(String url, String fieldName, String fieldValue, UpdateMethod method, UpdateHandler handler) {
        if (this.dataSource == null) {
            throw new NullPointerException("You need to define a dataSource using setDataSource(pzUpdateDataSource) before calling startUpdate(String, String, pzUpdateMethod, pzUpdateHandler)");
        }

        // Only logs; the running check below is what keeps a second task from starting.
        if (this.task != null) {
            Log.d(getClass ().getSimpleName(), "Update already running");
        }

        // A call made while running returns without invoking any handler method, and its handler
        // is not stored.
        if (this.running) {
            return;
        }

        this.running = true;

        this.handler = handler;

        Map<String, String> params = new HashMap<>();

        // With a null value the request is sent with no parameters.
        if (fieldValue != null) {
            params.put(fieldName, fieldValue);
        }

        this.task = new UpdateTask(url, method, params);
        this.task.execute();
    }

    protected class UpdateTask extends AsyncTask<Void, Object, Void> {
        /**
         * total is the row count handed to batchSave and used as the denominator in onProgress;
         * progress counts reportProgress calls.
         */
        private int total = 0;
        private int progress = 0;
        /**
         * Set when the request or the response handling throws; a non-null value makes
         * finishUpdate skip onSuccess.
         */
        private Error error;

        private UpdateMethod method;

        private String url;

        private Map<String, String> params;

        UpdateTask(String url, UpdateMethod method, Map<String, String> params) {
            this.url = url;
            this.method = method;
            this.params = params;
        }

        // Builds the insert, update and check statements with their bound values for every row.
        private List<Map<String, Map<String, Object>>> buildQueries(String originalTable, Map<String, LinkedHashMap<String, String>> tableQuery, com.eclipsesource.json.JsonArray rowData) {
            // originalTable is kept for the "key" entry of each row, while table may be replaced
            // by the "table" map below.
            String table = originalTable;

            List<Map<String, Map<String, Object>>> queries = null;

            // A null name, e.g. from a failed rename in handleResponse, yields no statements for
            // this key.
            if (table == null) {
                return null;
            }

            queries = new LinkedList<>();

            LinkedHashMap<String, String> insertKeys = tableQuery.get("insert");
            LinkedHashMap<String, String> updateKeys = tableQuery.get("update");

            LinkedHashMap<String, String> checkKeys = tableQuery.get("check");

            // The first value of the "table" map becomes the table name, whatever its key.
            if (tableQuery.get("table") != null) {
                List<String> tableKeys = new ArrayList<>(tableQuery.get("table").values());

                table = tableKeys.get(0);
            }

            // All three maps are required; if any is missing, nothing is built for this key.
            if (insertKeys == null || updateKeys == null || checkKeys == null) {
                return null;
            }

            // Only the first check entry is used: its key is the JSON field to read and its value
            // is the column to match.
            List<String> checkArray = new ArrayList<>(checkKeys.keySet());
            String checkKey = checkArray.get(0);

            checkArray = new ArrayList<>(checkKeys.values());
            String checkValue = checkArray.get(0);

            // The check statement is the same for every row; only its bound value differs.
            String countQuery = String.format("SELECT _id FROM %s_%s WHERE %s = ?", UpdateManager.this.prefix, table, checkValue);

            for (JsonValue rowValue : rowData) {
                if (isCancelled()) {
                    break;
                }

                if (!rowValue.isObject()) {
                    continue;
                }

                com.eclipsesource.json.JsonObject json = rowValue.asObject();

                List<String> newValues = new LinkedList<>();
                List<String> checkValues = new LinkedList<>();
                List<String> updateColumns = new LinkedList<>();

                List<String> insertColumns = new LinkedList<>();
                List<String> insertValues = new LinkedList<>();
                List<String> updateValues = new LinkedList<>();

                // In the insert map, each key is a JSON path into the row and each value is the
                // target column.
                ArrayList<String> keyArray = new ArrayList<>(insertKeys.keySet());

                for (String key : keyArray) {
                    if (isCancelled()) {
                        break;
                    }

                    String orig = key;
                    String keyTemp = key;
                    com.eclipsesource.json.JsonObject leafValues = new com.eclipsesource.json.JsonObject();

                    // A dotted key reads a nested value; a string field is parsed as JSON first.
                    if (keyTemp.contains(".")) {
                        // TextUtils.split takes a regex, so the dot is escaped; only the first and
                        // last segments are used, so "a.b.c" reads c inside the object at a.
                        String[] keyrefs = TextUtils.split(keyTemp, "\\.");

                        keyTemp = keyrefs[0];

                        // If the first segment is absent from the row, the check at the next step
                        // also fails and the column is left out.
                        if (json.get(keyTemp) != null) {
                            com.eclipsesource.json.JsonObject parent;

                            if (json.get(keyTemp).isString()) {
                                JsonValue jsonElement = com.eclipsesource.json.Json.parse(json.get(keyTemp).asString());
                                parent = jsonElement.asObject();
                            } else if (json.get(keyTemp).isObject()) {
                                JsonValue jsonElement = json.get(keyTemp);
                                parent = jsonElement.asObject();
                            } else {
                                continue;
                            }

                            if (parent == null) {
                                continue;
                            }

                            if (parent.get(keyrefs[keyrefs.length - 1]) != null) {
                                JsonValue leafValue = parent.get(keyrefs[keyrefs.length - 1]);
                                if (leafValue != null) {
                                    leafValues.add(keyTemp, leafValue);
                                }
                            } else {
                                // A missing leaf leaves the column out instead of storing the parent.
                                continue;
                            }
                        }
                    }

                    // For a dotted key, leafValues holds the leaf under the first segment and
                    // replaces the parent object found here.
                    if (json.get(keyTemp) != null) {
                        JsonValue value = json.get(keyTemp);

                        if (leafValues.get(keyTemp) != null) {
                            value = leafValues.get(keyTemp);
                        }

                        if (value == null) {
                            continue;
                        }

                        // Strings are trimmed before binding.
                        if (value.isString()) {
                            String oldValue = value.asString();
                            value = com.eclipsesource.json.Json.value(oldValue.trim());
                        }

                        // newValues, insertColumns and insertValues grow together, so the nth
                        // column pairs with the nth value; non-strings are bound as JSON text,
                        // e.g. 5 as "5" and true as "true".
                        newValues.add(value.isString() ? value.asString() : value.toString());
                        insertColumns.add(insertKeys.get(orig));
                        insertValues.add("?");
                    }
                }

                keyArray = new ArrayList<>(updateKeys.keySet());

                // The update columns resolve their values the same way as the insert columns
                // above.
                for (String key : keyArray) {
                    if (isCancelled()) {
                        break;
                    }

                    String orig = key;
                    String keyTemp = key;
                    com.eclipsesource.json.JsonObject leafValues = new com.eclipsesource.json.JsonObject();

                    if (keyTemp.contains(".")) {
                        String[] keyrefs = TextUtils.split(keyTemp, "\\.");

                        keyTemp = keyrefs[0];

                        if (json.get(keyTemp) != null) {
                            com.eclipsesource.json.JsonObject parent;

                            if (json.get(keyTemp).isString()) {
                                JsonValue jsonElement = com.eclipsesource.json.Json.parse(json.get(keyTemp).asString());
                                parent = jsonElement.asObject();
                            } else if (json.get(keyTemp).isObject()) {
                                JsonValue jsonElement = json.get(keyTemp);
                                parent = jsonElement.asObject();
                            } else {
                                continue;
                            }

                            if (parent == null) {
                                continue;
                            }
                            if (parent.get(keyrefs[keyrefs.length - 1]) != null) {
                                JsonValue leafValue = parent.get(keyrefs[keyrefs.length - 1]);
                                if (leafValue != null) {
                                    leafValues.add(keyTemp, leafValue);
                                }
                            } else {
                                // A missing leaf leaves the column out instead of storing the parent.
                                continue;
                            }
                        }
                    }

                    if (json.get(keyTemp) != null) {
                        JsonValue value = json.get(keyTemp);

                        if (leafValues.get(keyTemp) != null) {
                            value = leafValues.get(keyTemp);
                        }

                        if (value == null) {
                            continue;
                        }

                        if (value.isString()) {
                            String oldValue = value.asString();
                            value = com.eclipsesource.json.Json.value(oldValue.trim());
                        }

                        updateValues.add(value.isString() ? value.asString() : value.toString());

                        // Each updated column becomes a "column = ?" pair, in the same order as
                        // updateValues.
                        updateColumns.add(String.format("%s = ?", updateKeys.get(orig)));
                    }
                }

                // The check field is read as a string and appended last to updateValues, so it
                // binds the WHERE placeholder of the update; without it, neither statement gets
                // that value.
                if (json.get(checkKey) != null) {
                    checkValues.add(json.get(checkKey).asString());
                    updateValues.add(json.get(checkKey).asString());
                }

                // E.g. prefix "app", table "users", insert map {id: user_id, name: name}, update
                // map {name: name}, check {id: user_id} and row {"id":"7","name":" Bo "} give
                // "INSERT INTO app_users (user_id, name) VALUES (?, ?);" with ["7","Bo"] and
                // "UPDATE app_users SET name = ? WHERE user_id = ?;" with ["Bo","7"].
                String insertQuery = String.format("INSERT INTO %s_%s (%s) VALUES (%s);", UpdateManager.this.prefix, table, TextUtils.join(", ", insertColumns), TextUtils.join(", ", insertValues));
                String updateQuery = String.format("UPDATE %s_%s SET %s WHERE %s = ?;", UpdateManager.this.prefix, table, TextUtils.join(", ", updateColumns), checkValue);

                // Each row yields an ordered map with insert, update and check entries, each
                // holding "query" and "rows", plus a "key" entry.
                Map<String, Map<String, Object>> rowQueries = new LinkedHashMap<>();

                Map<String, Object> insertQueryMap = new LinkedHashMap<>();
                insertQueryMap.put("query", insertQuery);
                insertQueryMap.put("rows", newValues);

                rowQueries.put("insert", insertQueryMap);

                Map<String, Object> updateQueryMap = new LinkedHashMap<>();
                updateQueryMap.put("query", updateQuery);
                updateQueryMap.put("rows", updateValues);

                rowQueries.put("update", updateQueryMap);

                Map<String, Object> checkQueryMap = new LinkedHashMap<>();
                checkQueryMap.put("query", countQuery);
                checkQueryMap.put("rows", checkValues);

                rowQueries.put("check", checkQueryMap);

                // Carries the key the statements were built for, before any rename through the
                // "table" map.
                Map<String, Object> keyMap = new LinkedHashMap<>();
                keyMap.put("key", originalTable);

                rowQueries.put("key", keyMap);
                queries.add(rowQueries);
            }

            return queries;
        }

        private void handleResponse(JsonValue response) {
            // A non-object response produces no results; if nothing threw, finishUpdate still
            // reports success.
            if (!response.isObject()) return;

            com.eclipsesource.json.JsonObject jsonResponse = response.asObject();

            ArrayList<Map<String, Map<String, Object>>> arrays = new ArrayList<>();

            // Cancellation inside an inner loop breaks only that loop; this loop sees the flag on
            // its next pass.
            Iterator<com.eclipsesource.json.JsonObject.Member> iterator = jsonResponse.iterator();

            while (iterator.hasNext()) {
                if (isCancelled()) {
                    this.finish();
                    break;
                }

                final com.eclipsesource.json.JsonObject.Member node = iterator.next();

                String key = node.getName();
                JsonValue jsonElement = node.getValue();

                if (jsonElement.isArray()) {
                    // The DataSource supplies the column maps per key; null skips the member.
                    Map<String, LinkedHashMap<String, String>> fields = dataSource.updaterUpdateFields(UpdateManager.this, key);

                    if (fields == null) {
                        continue;
                    }

                    // At this level the key is always replaced, so a "table" map that lacks it
                    // turns the key into null and buildQueries returns null.
                    if (fields.get("table") != null) {
                        key = fields.get("table").get(key);
                    }

                    com.eclipsesource.json.JsonArray rows = new com.eclipsesource.json.JsonArray();

                    for (JsonValue row : jsonElement.asArray()) {
                        if (isCancelled()) {
                            this.finish();
                            break;
                        }

                        // Object rows are passed through CommonUtils.copyJson before statements
                        // are built from them.
                        if (row.isObject()) {
                            row = CommonUtils.copyJson(row.asObject());
                        }

                        rows.add(row);
                    }

                    List<Map<String, Map<String, Object>>> tableQueries = this.buildQueries(key, fields, rows);

                    if (tableQueries != null) {
                        arrays.addAll(tableQueries);
                    }
                } else if (jsonElement.isObject()) {
                    // Collects the non-array children, which are delivered as one object under the
                    // outer key.
                    final com.eclipsesource.json.JsonObject members = new com.eclipsesource.json.JsonObject();

                    Iterator<com.eclipsesource.json.JsonObject.Member> iterator2 = jsonElement.asObject().iterator();

                    while (iterator2.hasNext()) {
                        if (isCancelled()) {
                            this.finish();
                            break;
                        }

                        final com.eclipsesource.json.JsonObject.Member node2 = iterator2.next();

                        String key2 = node2.getName();
                        JsonValue jsonElement2 = node2.getValue();

                        if (jsonElement2.isArray()) {
                            Map<String, LinkedHashMap<String, String>> fields = dataSource.updaterUpdateFields(UpdateManager.this, key2);

                            if (fields == null) {
                                continue;
                            }

                            // Unlike the top level, the key is renamed here only when the "table"
                            // map has an entry for it.
                            if (fields.get("table") != null) {
                                if (fields.get("table").get(key2) != null) {
                                    key2 = fields.get("table").get(key2);
                                }
                            }

                            // Each member gets its own rows.
                            com.eclipsesource.json.JsonArray rows = new com.eclipsesource.json.JsonArray();

                            for (JsonValue row : jsonElement2.asArray()) {
                                if (isCancelled()) {
                                    this.finish();
                                    break;
                                }

                                if (row.isObject()) {
                                    row = CommonUtils.copyJson(row.asObject());
                                }

                                rows.add(row);
                            }

                            List<Map<String, Map<String, Object>>> tableQueries = this.buildQueries(key2, fields, rows);

                            if (tableQueries != null) {
                                arrays.addAll(tableQueries);
                            }
                        } else {
                            members.add(key2, jsonElement2);
                        }
                    }

                    // Array children have already been added to arrays, so they are not part of
                    // members.
                    notifyResult(key, members);
                } else {
                    notifyResult(key, jsonElement);
                }
            }

            // Statements for every table go to one batchSave call; total is the row count across
            // them all.
            if (arrays.size() > 0) {
                if (this.isCancelled()) {
                    this.finish();
                    return;
                }

                this.total = arrays.size();
                AppDatabase.getInstance().batchSave(arrays, this);
            }
        }

        /**
         * Always posts, because this runs on the worker thread and handler methods are called on
         * the main looper.
         */
        private void notifyError(final Error error) {
            new Handler(((Context) context).getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onError(error);
                }
            });
        }

        private void notifyResult(final String key, final JsonValue jsonElement) {
            // Calls straight through on the main thread; from the worker it posts, so results
            // arrive on the main looper in member order.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(((Context) context).getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(key, jsonElement);
                    }
                });
            } else {
                handler.onResult(key, jsonElement);
            }
        }

        /**
         * Lets startUpdateWithField accept a new update.
         */
        private void finish() {
            task = null;
            running = false;
        }

        /**
         * Runs on the worker thread and blocks there until the response arrives or the wait ends.
         */
        protected Void performRequest(Void... voids) {
            Request<JsonValue> request = null;

            com.android.volley.toolbox.RequestFuture<JsonValue> future = com.android.volley.toolbox.RequestFuture.newFuture();

            // For any other method, including null, no request is sent; the task then ends with
            // onSuccess, since error stays null.
            if (this.method == UpdateMethod.GET) {
                // The future is both success and error listener, so get returns the parsed
                // response or throws ExecutionException.
                request = new QueryStringRequest(url, params, future, future);
            } else if (this.method == UpdateMethod.POST) {
                request = new FormPostRequest(url, params, future, future);
            }

            if (request == null) {
                return null;
            }

            // A 60 second initial timeout, one retry and a backoff multiplier of 1.0.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));

            UpdateManager.this.addToQueue(request);

            error = null;

            try {
                // A TimeoutException after 60 seconds falls to the generic catch and becomes an
                // error.
                JsonValue response = future.get(60000, TimeUnit.MILLISECONDS);
                this.handleResponse(response);
            } catch (InterruptedException e) {
                e.printStackTrace();

                // cancel(true) interrupts this wait; when cancelled, no error is reported.
                if (this.isCancelled()) {
                    return null;
                }

                error = new Error(e);
            } catch (ExecutionException e) {
                e.printStackTrace();

                error = new Error(e);
            } catch (Exception e) {
                e.printStackTrace();
                error = new Error(e);
            }

            if (error != null) {
                notifyError(error);
            }

            return null;
        }

        /**
         * Each call counts one step and publishes it with the message, which onProgressUpdate
         * passes on as the table name.
         */
        protected void reportProgress(String message) {
            if (this.isCancelled()) {
                handler.onCancel();
                this.finish();
                return;
            }

            this.progress++;
            this.publishProgress(this.progress, message);
        }

        /**
         * The error case gets no callback here, because notifyError has already posted onError.
         */
        protected void finishUpdate(Void result) {
            if (this.isCancelled()) {
                handler.onCancel();
            } else if (error == null) {
                handler.onSuccess();
            }

            this.finish();
        }

        @Override
        protected Void doInBackground(Void[] voids) {
            return this.performRequest(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            this.finishUpdate(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so onStart precedes every other
            // callback of an uncancelled task.
            if (this.isCancelled()) {
                handler.onCancel();
                this.finish();
                return;
            }

            handler.onStart();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            if (this.isCancelled()) {
                handler.onCancel();
                this.finish();
                return;
            }

            // values[0] is the step count and values[1] the message; e.g. (3, "users") with total
            // 10 becomes onProgress("users", 3, 10).
            int _progress = Integer.valueOf(String.valueOf(values[0]));
            String tableName = String.valueOf(values[1]);

            handler.onProgress(tableName, _progress, this.total);
        }
    }

    /**
     * GET sends the parameters through QueryStringRequest, POST through FormPostRequest.
     */
    public enum UpdateMethod {
        GET,
        POST
    }

    /**
     * onStart, onProgress, onSuccess and onCancel run from AsyncTask main-thread methods, while
     * onResult and onError are posted to the main looper.
     */
    public interface UpdateHandler {
        void onStart();
        void onProgress(String tableName, int progress, int total);
        void onResult(String table, JsonValue jsonElement);
        void onSuccess();
        void onCancel();
        void onError(Error error);
    }

    /**
     * Returns, for a response key, maps named "insert", "update" and "check" plus an optional
     * "table"; null leaves that key's arrays unsaved.
     */
    public interface DataSource {
        Map<String, LinkedHashMap<String, String>> updaterUpdateFields(UpdateManager updateManager, String key);
    }
}
