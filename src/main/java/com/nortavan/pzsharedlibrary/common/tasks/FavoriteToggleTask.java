/*
 * Flips an item's favorite flag in the database on a worker thread, then schedules or cancels its
 * notification alarms through NotificationHelper. processToggle builds a result map, and its
 * "type" entry decides which Listener callback dispatchResult runs on the main thread. Set
 * schedule options, unfavorite mode and the listener before execute, since the worker reads them.
 */
package com.nortavan.pzsharedlibrary.common.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.eclipsesource.json.JsonArray;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.notifications.NotificationHelper;

import java.util.HashMap;

public class FavoriteToggleTask extends AsyncTask<HashMap, Integer,HashMap> {
    private Activity activity;

    private Listener listener;

    private boolean showDialog = false;
    private boolean useFirstOnly = false;

    private String titleFormat = "";
	private String timeZone = "Europe/Amsterdam";
	private int startHour = 0;
	private int startMinute =  0;
	private int reminderOffset =  0;
	private boolean usePlaytime = true;
	private boolean unfavoriteMode = false;
	private String databasePrefix;
	private String columnPrefix;
	private String tableName;
	private String tag;

	/**
	 * The flag lives in table "<mPrefix>_<mTableName>" and column "<columnPrefix>_fav", so "pz",
	 * "artists" and "art" give pz_artists.art_fav. columnPrefix also prefixes the playtime key and
	 * is NotificationHelper's prefix.
	 */
	public FavoriteToggleTask(Activity activity, String mPrefix,String mTableName, String columnPrefix, String tag) {
		this.databasePrefix = mPrefix;
		this.columnPrefix = columnPrefix;
		this.tableName = mTableName;
		this.tag = tag;
		this.activity = activity;
	}

	/**
	 * The returned map holds only the type, so onDialog receives no item data.
	 */
	private HashMap buildDialogResult(HashMap map) {
		HashMap resultMap = new HashMap();
		resultMap.put("type", "dialog");
		return resultMap;
	}

	public HashMap processToggle(HashMap... params) {
		// Only the first item is processed.
		HashMap item = params[0];
		Boolean stateIsFavorite = CommonUtils.hasFlagSet(item, String.format("%s_%s", databasePrefix, tableName), String.format("%s_fav", columnPrefix));
		// In unfavorite mode the stored flag is written back unchanged instead of being toggled
		boolean favorited = !unfavoriteMode ? !stateIsFavorite : stateIsFavorite;

		ContentValues cv = new ContentValues();
		cv.put(String.format("%s_fav", columnPrefix), favorited);
		// The item's _id must be a String; the row with that id gets the new flag.
		CommonUtils.updateRows(String.format("%s_%s", databasePrefix, tableName), cv, "_id = ?", new String[] {(String) item.get("_id")});

		// The item must carry a Boolean notification_set, as ArtistLoader sets it; a missing key
		// fails when unboxed.
		boolean currentState = (boolean) item.get("notification_set");
		// In unfavorite mode the new state is the inverse of the current notification state. For
		// example, notification_set true gives false, which leads to a cancel below when playtime
		// is present.
		boolean updatedStateFaved = unfavoriteMode ? !currentState : CommonUtils.hasFlagSet(item, String.format("%s_%s", databasePrefix, tableName), String.format("%s_fav", columnPrefix));

		int notificationResult = NotificationHelper.resultNone;

		// Notifications are handled only when the playtime value is a JsonArray. Otherwise the result
		// stays resultNone and "notification" is false.
		if (usePlaytime && item.get(String.format("%s_playtime", columnPrefix)) != null && (item.get(String.format("%s_playtime", columnPrefix)) instanceof JsonArray)) {

			// Favorited items use schedule mode, which adds an alarm only if none exists; others
			// use show mode, which cancels it.
			if(updatedStateFaved) {
				if (showDialog) {
					return buildDialogResult(item);
				}
				notificationResult = NotificationHelper.scheduleNotification(activity, columnPrefix, item, NotificationHelper.modeSchedule, titleFormat, timeZone, tag, reminderOffset, startHour, startMinute, useFirstOnly);

			}else {
				notificationResult = NotificationHelper.scheduleNotification(activity, columnPrefix, item, NotificationHelper.modeShow, titleFormat, timeZone, tag, reminderOffset, startHour, startMinute, useFirstOnly);
			}
		}

		boolean doNotify = false;
		// Scheduling reports resultScheduled and so true; a cancel reports resultShown and so
		// false.
		if(notificationResult == NotificationHelper.resultFailed || notificationResult == NotificationHelper.resultScheduled) {
			doNotify = true;
		}

		HashMap resultMap = new HashMap();
		resultMap.put("faved", updatedStateFaved);
		resultMap.put("notification", doNotify);
		resultMap.put("type", "silent");
		return resultMap;
	}

	@Override
	protected HashMap doInBackground(HashMap[] params) {
		return processToggle(params);
	}

	public void setUnfavoriteMode(boolean unFaveMode) {
		this.unfavoriteMode = unFaveMode;
	}

	@Override
	protected void onPostExecute(HashMap map) {
		dispatchResult(map);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * This overload always resets useFirstOnly to false.
	 */
	public void setScheduleOptions(String titleFormat, Integer startHour, Integer startMinute, Integer reminderOffset, String timeZone) {
		setScheduleOptions(titleFormat, startHour, startMinute, reminderOffset, timeZone, false);
	}

	/**
	 * The Integer arguments are unboxed, so passing null throws.
	 */
	public void setScheduleOptions(String titleFormat, Integer startHour, Integer startMinute, Integer reminderOffset, String timeZone, boolean useFirstOnly) {
		this.titleFormat = titleFormat;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.reminderOffset = reminderOffset;
		this.timeZone = timeZone;
		this.useFirstOnly = useFirstOnly;
	}

	public void dispatchResult(HashMap resultMap) {
		// Null or empty maps, unknown types and a missing listener are ignored without any
		// callback.
		if(resultMap != null && resultMap.size() > 0) {
			if(((String)resultMap.get("type")).equalsIgnoreCase("silent")) {
				if(this.listener != null) {
					boolean faved = (boolean) resultMap.get("faved");
					boolean notification = (boolean) resultMap.get("notification");

					this.listener.onSilent(faved, notification);
				}
			}else if(((String)resultMap.get("type")).equalsIgnoreCase("dialog")) {
				if(this.listener != null) {
					this.listener.onDialog(resultMap);
				}
			}else if(((String)resultMap.get("type")).equalsIgnoreCase("alert")) {
				if(this.listener != null) {
					this.listener.onAlert(resultMap);
				}
			}
		}
	}

	public interface Listener {
		void onAlert(HashMap resultMap);
		void onSilent(boolean faved, boolean notification);
		void onDialog(HashMap resultMap);
	}
}
