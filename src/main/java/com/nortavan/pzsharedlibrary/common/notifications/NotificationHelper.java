/*
 * Turns an item map whose keys carry a caller-given prefix into one alert map per playtime entry
 * and builds an alarm intent for each through CommonUtils. Depending on the mode, it then
 * schedules, cancels or only checks that alarm. In the loop in scheduleNotifications,
 * buildAlertMap copies the item and adds alert id, time and area name, a title is formatted from
 * artist and area names, and dispatchNotification acts on the intent. toContext and
 * findMainActivityName turn the caller object into a Context and a target activity class name.
 * Only the last dispatched entry's result is returned.
 */
package com.nortavan.pzsharedlibrary.common.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationHelper {
    /**
     * resultNone means no intent was built, the mode was unknown, or nothing was dispatched.
     */
    public static int resultNone = -1;
    public static int resultFailed = 0;
    public static int resultShown = 1;
    public static int resultScheduled = 2;

    /**
     * Compared with == in dispatchNotification, not as bit flags, so a combined value such as 3
     * gives resultNone.
     */
    public static int modeSchedule = 0;
    public static int modeShow = 1 << 0;
    public static int modeCheck = 1 << 1;

    /**
     * Passes the Activity through unchanged; scheduleNotifications accepts any Context.
     */
    public static int scheduleNotification(Activity activity, String mPrefix, HashMap item, int mode, String titleFormat, String timeZone, String tag, int reminderOffset, int startHour, int startMinute, boolean useFirstOnly) {
        return scheduleNotifications(activity, mPrefix, item, mode, titleFormat, timeZone, tag, reminderOffset, startHour, startMinute, useFirstOnly);
    }

    private static int dispatchNotification(Context contextToUse, HashMap item, String timeZone, String title, String targetActivityName, String tag, int reminderOffset, int startHour, int startMinute, int mode, String mPrefix) {
        Intent favoritesAlarmIntent = CommonUtils.buildFavoriteAlarmIntent(contextToUse,
                item,
                timeZone,
                title,
                targetActivityName,
                tag,
                reminderOffset,
                startHour,
                startMinute);
        // A null intent from CommonUtils yields resultNone whatever the mode.
        if (favoritesAlarmIntent != null) {
            // An alarm already registered for the same intent is left alone, and both branches
            // report resultScheduled.
            if (mode == modeSchedule) {
                if (!CommonUtils.isAlarmScheduled(contextToUse, favoritesAlarmIntent, mPrefix)) {
                    // schedule the alarm
                    CommonUtils.scheduleAlarm(contextToUse, favoritesAlarmIntent, mPrefix);
                    return resultScheduled;
                } else {
                    // alarm is already scheduled
                    return resultScheduled;
                }
            } else if (mode == modeShow) {
                // Cancels any alarm for this intent and reports resultShown; FavoriteToggleTask
                // uses this mode when an item is no longer favorited.
                CommonUtils.cancelAlarm(contextToUse, favoritesAlarmIntent, mPrefix);
                return resultShown;
            } else if (mode == modeCheck) {
                if (!CommonUtils.isAlarmScheduled(contextToUse, favoritesAlarmIntent, mPrefix)) {
                    return resultShown;
                } else {
                    return resultScheduled;
                }
            } else {
                return resultNone;
            }
        } else {
            return resultNone;
        }
    }

    public static int scheduleNotifications(Object targetContext, String mPrefix, HashMap item, int mode, String titleFormat, String timeZone, String tag, int reminderOffset, int startHour, int startMinute, boolean useFirstOnly) {
        // Missing keys give null here; the playtime array is read only by the per-entry loop
        // below.
        JsonArray artistPlaytime = (JsonArray) item.get(String.format("%s_playtime", mPrefix));
        ArrayList artistAreas = (ArrayList) item.get(String.format("%s_areas", mPrefix));
        String artistAreaName = (String) item.get("sort_area_name");

        Integer isProgram = 0;

        // The live flag may be a numeric String or an Integer; any other type leaves 0, and a
        // non-numeric String makes Integer.valueOf throw NumberFormatException.
        if (item.containsKey(String.format("%s_live", mPrefix))) {
            Object value = item.get(String.format("%s_live", mPrefix));

            if (value instanceof String) {
                isProgram = Integer.valueOf((String) value);
            } else if (value instanceof Integer) {
                isProgram = (Integer) value;
            }
        }

        // Overwritten by each dispatch, so with several playtime entries only the last one's
        // result survives; an empty playtime array returns resultNone.
        int lastResult = resultNone;


            // Uses the single sort_playtime object with index -1, letting buildAlertMap choose the
            // area by the item's sort_area_id.
            if(useFirstOnly) {
                HashMap targetMap = buildAlertMap((HashMap) item.clone(), -1, (JsonObject) item.get("sort_playtime"), artistAreas, artistAreaName, isProgram, mPrefix);
                Context contextToUse = toContext(targetContext);
                String targetActivityName = findMainActivityName(targetContext);
                if (contextToUse != null) {
                    String artistName = null;
                    // A compiled name takes precedence over the plain name.
                    if (targetMap.get(String.format("%s_compiled_name", mPrefix)) != null) {
                        artistName = (String) targetMap.get(String.format("%s_compiled_name", mPrefix));
                    } else {
                        artistName = (String) targetMap.get(String.format("%s_name", mPrefix));
                    }

                    // buildAlertMap always puts area_name, possibly empty; an empty value falls
                    // back to the prefixed area name key.
                    String areaName = (String) targetMap.get("area_name") != null && !((String) targetMap.get("area_name")).equals("") ? (String) targetMap.get("area_name") : (String) targetMap.get(String.format("%s_area_name", mPrefix));

                    // The format gets the artist name, then the area name; "%s at %s" with "Band"
                    // and "Main" gives "Band at Main".
                    String targetTitle = String.format(titleFormat, artistName, areaName);
                    lastResult = dispatchNotification(contextToUse, targetMap, timeZone, targetTitle, targetActivityName, tag, reminderOffset, startHour, startMinute, mode, mPrefix);
                }
            }else {
                // Each entry gets its own clone, so alert maps do not share alert_id or time
                // values.
                for(int i = 0; i < artistPlaytime.size(); i++) {
                    HashMap targetMap = buildAlertMap((HashMap) item.clone(), i, artistPlaytime, artistAreas, artistAreaName, isProgram, mPrefix);
                    Context contextToUse = toContext(targetContext);
                    String targetActivityName = findMainActivityName(targetContext);
                    if(contextToUse != null) {
                        String artistName = null;
                        if (targetMap.get(String.format("%s_compiled_name", mPrefix)) != null) {
                            artistName = (String) targetMap.get(String.format("%s_compiled_name", mPrefix));
                        } else {
                            artistName = (String) targetMap.get(String.format("%s_name", mPrefix));
                        }
                        String areaName = (String) targetMap.get("area_name") != null && !((String) targetMap.get("area_name")).equals("") ? (String) targetMap.get("area_name") : (String) targetMap.get(String.format("%s_area_name", mPrefix));

                        String targetTitle = String.format(titleFormat, artistName, areaName);
                        lastResult = dispatchNotification(contextToUse, targetMap, timeZone, targetTitle, targetActivityName, tag, reminderOffset, startHour, startMinute, mode, mPrefix);
                    }else {
                        Log.d("pzParserStatics", "Couldn't process notification, contextToUse is still empty");
                    }
                }

        }

        return lastResult;
    }

    /**
     * Any Context, Activity included, is returned as is; null or non-Context objects give null.
     */
    private static Context toContext(Object targetContext) {
        if(targetContext != null) {
            if (targetContext instanceof Activity) {
                try {
                    return (Context) targetContext;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else if (targetContext instanceof Context) {
                Context context = (Context) targetContext;
                context.getPackageName();
                return context;
            }
        }
        return null;
    }

    private static HashMap buildAlertMap(HashMap item, int i, Object artistPlaytime, ArrayList artistAreas, String artistAreaName, int isProgram, String mPrefix) {
        JsonObject artistTime = null;

        // Takes entry i when given a list, or the object itself when given a single JsonObject. Any other
        // type leaves the time null.
        if (artistPlaytime instanceof JsonArray) {
            // Entry i must exist; JsonArray.get throws for an out-of-range index.
            artistTime = ((JsonArray) artistPlaytime).get(i).asObject();
        } else if (artistPlaytime instanceof JsonObject) {
            artistTime = (JsonObject) artistPlaytime;
        }

        String areaName = "";
        if (artistAreas != null && artistAreas.size() > 0) {
            // Without an index, use the position of the sorting area among the artist's areas
            if(i == -1) i = CommonUtils.indexOfValue(item.get("sort_area_id"), (JsonArray) item.get(String.format("%s_area_ids", mPrefix)));

            // For example, sort_area_id 7 at position 2 of the area-id list makes i 2, which
            // selects the third area and also feeds the alert id below.
            try {
                areaName = (String) ((HashMap) artistAreas.get(i)).get("area_name");
            } catch(Exception ex) {
                areaName = "";
                ex.printStackTrace();;
            }
        } else if (artistAreaName != null) {
            areaName = artistAreaName;
        }

        HashMap targetMap = (HashMap) item.clone();

        // The id is the prefixed o_id followed by i*100: o_id 42 with i 0 gives "420", i 1 gives
        // "42100", and an unchanged i of -1 gives "42-100".
        String alertId = String.format("%s%s", item.get(String.format("%s_o_id", mPrefix)), (i * 100));
        targetMap.put("alert_id", alertId);

        // Null when the playtime value was neither a JsonArray nor a JsonObject.
        targetMap.put("alert_time_to_use", artistTime);
        targetMap.put("area_name", areaName);
        targetMap.put("sort_live", isProgram);

        return targetMap;
    }

    private static String findMainActivityName(Object targetContext) {
        if(targetContext != null) {
            // An Activity names itself as the target.
            if (targetContext instanceof Activity) {
                return targetContext.getClass().getName();
            } else if (targetContext instanceof Context) {
                String basePackageId = ((Context) targetContext).getPackageName();

                // A plain Context tries three class names in the app package, in this order;
                // forName only confirms the class exists, since getName returns the same string.
                try {
                    return Class.forName(String.format("%s.%s", basePackageId, "pzMainDrawerActivity")).getName();
                } catch (Exception ex) {
                    try {
                        return Class.forName(String.format("%s.%s", basePackageId, "pzDrawerMainActivity")).getName();
                    } catch (Exception exTwo) {
                        try {
                            return Class.forName(String.format("%s.%s", basePackageId, "pzMainActivity")).getName();
                        } catch (Exception exThree) {
                            Log.d("pzParserStatics", "Couldn't find a useable class instance, not building notificaton..");
                        }
                    }
                }
            }
        }

        // An empty name means no target activity was found or the input was not a Context.
        return "";
    }
}
