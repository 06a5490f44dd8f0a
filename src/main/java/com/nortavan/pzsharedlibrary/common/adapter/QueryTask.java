/*
 * Runs a batch of SQL queries on a background thread via AsyncTask. Each query result is collected
 * under its "res" key in one map, which goes to the listener. onPreExecute calls
 * onAsyncTaskStarting, doInBackground queries AppDatabase, and onPostExecute reports success with
 * the map, or failure with null when nothing was produced.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QueryTask extends AsyncTask<Object, Void, Object> {

    public interface QueryTaskListener {
        public void onAsyncTaskStarting();
        public void onAsyncTaskCompleted( boolean success, Object data);
    }

    /**
     * When true, raw cursors are placed in the results and left open for the receiver; when false,
     * rows are copied into maps and each cursor is closed here.
     */
    private boolean keepCursors = false;

    private QueryTaskListener callback;
    public void setCallback( QueryTaskListener cb ) {
        callback = cb;
    }

    public QueryTask() {

    }

    /*
     * Expects a map of query descriptions; each one is a map holding
     * "query" (SQL string), "rows" (selection arguments) and "res"
     * (the key under which its result is stored).
     */
    @Override
    public Object doInBackground(Object... inputs) {

        // Only the first argument is read; a non-HashMap input skips all work and yields null,
        // which the callback sees as failure.
        Object input = inputs[0];
        HashMap<String, Object> pars;
        HashMap<String, Object> tmp;
        ArrayList<HashMap<String, Object>> res;
        Cursor cursor;
        String querystring, rowkey, field;
        String[] rows;
        HashMap<String, Object> results = new HashMap<String, Object>();

        if( input instanceof HashMap ) {
            HashMap<String, Object> inputMap = (HashMap<String, Object>) input;

            Iterator<String> i = inputMap.keySet().iterator();
            while (i.hasNext()) {
                rowkey = i.next();
                pars = (HashMap<String, Object>) inputMap.get(rowkey);
                querystring = (String) pars.get("query");
                rows = (String[]) pars.get("rows");
                field = (String) pars.get("res");
                // Entries with a null or empty query are skipped, so they add nothing to the
                // results.
                if( querystring != null && !querystring.equalsIgnoreCase("") ) {
                    cursor = null;
                    try {
                        cursor = AppDatabase.getInstance().query(querystring, rows);
                        //temporarily store cursor data in result set
                        if (keepCursors) {
                            // Results share one map, so two descriptions with the same "res" field
                            // leave only the later query's value.
                            results.put(field, cursor);
                        } else {
                            //convert cursor rows to maps
                            if (cursor.getCount() > 0) {
                                res = new ArrayList<HashMap<String, Object>>();
                                while (cursor.moveToNext()) {
                                    tmp = CommonUtils.cursorToMap(cursor);
                                    if( tmp != null ) {
                                        res.add(tmp);
                                    }
                                }
                                if( res.size() > 0 ) {
                                    results.put(field, res);
                                }
                            }
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        // A row that fails to convert leaves its cursor open until here.
                        if( cursor != null && !keepCursors ) {
                            cursor.close();
                        }
                    }
                }
            }

            // An empty result map becomes null, which makes onPostExecute report failure even when
            // every query ran without error.
            if( results.size() > 0 ) {
                return results;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object res) {
        if( callback == null ) {
            return;
        }
        // Exceptions thrown by the callback are caught and printed, so a failing listener does not
        // crash the main thread.
        if( res != null ) {
            try {
                callback.onAsyncTaskCompleted(true, res);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                callback.onAsyncTaskCompleted(false, null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreExecute() {
        if( callback != null ) {
            callback.onAsyncTaskStarting();
        }
    }

}
