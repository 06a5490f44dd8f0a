/*
 * Loads the active artists for one day from the prefixed artists table on an AsyncTask worker,
 * optionally narrowed to an area and to favorites. Each row becomes a map. For rows whose art_mc
 * is "0" it builds playtime fields and asks NotificationHelper in check mode whether an alarm
 * exists, storing the answer as notification_set. Those rows are sorted, the remaining rows are
 * appended unsorted, and the list reaches the CompletionListener on the main thread. Call
 * setFavoritesOnly before loadArtists, since the query is chosen when the worker runs.
 */
package com.nortavan.pzsharedlibrary.common.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;
import com.nortavan.pzsharedlibrary.common.notifications.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistLoader {
    private Context context;
    private String tablePrefix;
    private CompletionListener listener;

    private int dayId;
    private int areaId;

    private boolean favoritesOnly;

    /**
     * Only used to label the exception message in queryArtists.
     */
    private static final String className = "com.nortavan.pzsharedlibrary.common.b.c";
    static String getClassName() { return className; }

    public ArtistLoader(Context context, String tablePrefix, int areaId, int dayId, CompletionListener listener) {
        this.context = context;
        this.listener = listener;
        this.tablePrefix = tablePrefix;
        this.areaId = areaId;
        this.dayId = dayId;
    }

    public void loadArtists() {
        // An AsyncTask runs once, so each call creates a fresh task.
        new LoadArtistsTask().execute();
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
    }

    public interface CompletionListener {
        void onCompletion(boolean result, List<Map<String, Object>> resultSet);
    }

    private class LoadArtistsTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        protected List<Map<String, Object>> queryArtists(Void... params) {
            // execute() passes no arguments, so this fires only if the task is started with some.
            if (params.length > 0) {
                throw new RuntimeException("[" + getClassName() + "] No parameters needed.");
            }

            // The prefix becomes part of the table name, while day and area are bound as
            // arguments.
            String query = String.format("SELECT * FROM %s_artists WHERE art_day_id = ? AND art_active = 1", tablePrefix);
            String[] args = new String[]{    String.valueOf(dayId)   };

            // An areaId of 0 or below means all areas.
            if (areaId > 0) {
                query = String.format("SELECT * FROM %s_artists WHERE art_day_id = ? AND art_area_id = ? AND art_active = 1", tablePrefix);
                args = new String[] {
                        String.valueOf(dayId),
                        String.valueOf(areaId)
                };
            }

            // Replaces the query chosen above but keeps the same area rule. For example, prefix
            // "pz" with area 3 gives the pz_artists query with art_area_id = ? and art_fav = 1,
            // and args day and "3".
            if (favoritesOnly) {
                query = String.format("SELECT * FROM %s_artists WHERE art_day_id = ? AND art_fav = 1 AND art_active = 1", tablePrefix);
                args = new String[]{    String.valueOf(dayId)   };

                if (areaId > 0) {
                    query = String.format("SELECT * FROM %s_artists WHERE art_day_id = ? AND art_area_id = ? AND art_fav = 1 AND art_active = 1", tablePrefix);
                    args = new String[] {
                            String.valueOf(dayId),
                            String.valueOf(areaId)
                    };
                }
            }

            try {
                Cursor cursor = AppDatabase.getInstance().query(query, args);

                // A null or empty cursor returns null, so the listener receives false. An empty one
                // is closed first.
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList scheduledEvents = new ArrayList<>();
                    ArrayList mcEvents = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        HashMap eventMap = CommonUtils.cursorToMap(cursor);
                        if (eventMap != null) {
                            // A default that non-mc rows overwrite below from their playtime.
                            eventMap.put("art_playtime_visible", 0);
                            // The sort_ copies are the keys NotificationHelper reads for the area
                            // name and area id.
                            eventMap.put("sort_area_name", eventMap.get("art_area_name"));
                            eventMap.put("sort_area_id", eventMap.get("art_area_id"));

                            if (eventMap.get("art_mc").equals("0")) {
                                int result = NotificationHelper.resultShown;

                                JsonArray artistPlaytime = new JsonArray();
                                JsonArray rawTimes = new JsonArray();
                                // A playtime exists only when the start time is non-empty; it
                                // becomes {date: [start, end]} inside a one-entry array.
                                if (eventMap.get("art_playtime_start") != null && !((String) eventMap.get("art_playtime_start")).equalsIgnoreCase("")) {
                                    rawTimes.add((String) eventMap.get("art_playtime_start"));
                                    rawTimes.add((String) eventMap.get("art_playtime_end"));
                                    JsonObject timeJson = new JsonObject();
                                    timeJson.add((String) eventMap.get("art_playtime_date"), rawTimes);
                                    artistPlaytime.add(timeJson);
                                }

                                eventMap.put("art_playtime", artistPlaytime);
                                eventMap.put("sort_playtime", rawTimes);

                                // 1 when start and end were both added, 0 when no start time was
                                // given.
                                eventMap.put("art_playtime_visible", (rawTimes.size() == 2 ? 1 : 0));

                                // Check mode leaves alarms untouched; rows without playtime keep
                                // resultShown and so report no notification.
                                if (artistPlaytime.size() > 0) {
                                    result = NotificationHelper.scheduleNotifications(context, "art",
                                            eventMap, NotificationHelper.modeCheck,
                                            "", "Europe/Amsterdam", "", 0, 0, 0, false);
                                }

                                // True only when an alarm for this row's single playtime entry is
                                // already scheduled.
                                boolean notificationSet = result == NotificationHelper.resultScheduled ? true : false;
                                eventMap.put("notification_set", notificationSet);

                                scheduledEvents.add(eventMap);
                            } else {
                                mcEvents.add(eventMap);
                            }
                        }
                    }

                    cursor.close();

                    // mc rows skip sorting and keep query order after the sorted ones.
                    ArrayList resultsToReturn = CommonUtils.sortByFields(scheduledEvents, "art_order", "sort_playtime", "art_playtime_date", true);
                    resultsToReturn.addAll(mcEvents);
                    return resultsToReturn;
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch(SQLiteException ex) {
                // A database error returns null, so the listener gets false and a null list.
                ex.printStackTrace();
                return null;
            }

            return null;
        }

        protected void deliverResult(List<Map<String, Object>> artists) {
            // Success means a non-null, non-empty list; the list is passed through even when null.
            listener.onCompletion((artists != null && artists.size() > 0), artists);
        }

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            // Runs on the worker thread; onPostExecute below runs on the main thread.
            return queryArtists(params);
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> artists) {
            deliverResult(artists);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
