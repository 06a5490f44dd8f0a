/*
 * Lists the artists of one area, or the favorite artists when the area to open is -1, and toggles
 * favorites when a row is tapped. onViewCreated runs an ArtistLoader whose callback stores the
 * rows, disables the last row in area mode and builds a DataMapAdapter over them, or shows a
 * notice on failure. mAreaToOpen selects between the two modes: it decides which field drives the
 * icon, whether area names show, whether the notice hides the list and whether taps unfavorite.
 * Helpers also build and schedule a reminder alarm ten minutes before a play time.
 */
package com.nortavan.airforce.lineup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;
import com.nortavan.pzsharedlibrary.common.tasks.ArtistLoader;
import com.nortavan.pzsharedlibrary.common.tasks.FavoriteToggleTask;
import com.nortavan.pzsharedlibrary.common.dialogs.pzAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

public class afArtistFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private ArrayList mArtistList;
    /**
     * A value of -1 means favorites mode; any other value is the area id whose artists are loaded.
     * onCreateView sets it, and it must run before onViewCreated reads it.
     */
    private Integer mAreaToOpen;
    @BindView(R.id.list_view_notice)
    TextView mNoticeText;
    /**
     * Row positions passed to the adapter as disabled; being a TreeSet, it stays sorted and holds
     * no duplicates.
     */
    private TreeSet<Integer> mDisabledData = new TreeSet<Integer>();

    /**
     * Builds an intent for favoriting an item, with the notification data for scheduling a notification for favorited item
     */
    private Intent buildNotification(HashMap artistMap) {
        try {
            // The play time is the first string in the sort_playtime JSON array keyed by the
            // artist's play date; a missing key or a wrong type throws and is caught below.
            String areaPlayTime = ((JsonObject) artistMap.get("sort_playtime")).get((String) artistMap.get("art_play_date")).asArray().get(0).asString();
            // The pattern expects a numeric zone offset at the end of the string, e.g. +0200.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
            Date playTime = format.parse(areaPlayTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(playTime);
            cal.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
            // The reminder fires ten minutes early, e.g. a play time of 21:30 gives a fire time of
            // 21:20.
            cal.add(Calendar.MINUTE, -10);

            // The notification fields are written into the row map itself, so the caller's map
            // still holds them after this returns.
            artistMap.put("notif_fireDate", cal.getTime());
            artistMap.put("notif_alert", getString(R.string.alert_body_area, artistMap.get("art_name"), artistMap.get("area_name")));
            artistMap.put("notif_open", "com.nortavan.airforce.pzMainActivity");
            artistMap.put("notif_fragment", "com.nortavan.airforce.lineup.afArtistFragment");
            artistMap.put("notif_title", "Artist reminder");
            artistMap.put("notif_type", "favorite");
            // Offsetting the artist id by 100 gives a per-artist number, e.g. art_o_id "7" becomes
            // 107; a non-numeric id throws and the method returns null.
            artistMap.put("notif_random", Integer.parseInt((String) artistMap.get("art_o_id")) + 100);
            artistMap.put("notif_layout", R.layout.notif_layout);
            artistMap.put("notif_small_icon", R.mipmap.ic_launcher);
            artistMap.put("notif_icon", R.mipmap.ic_launcher);

            return CommonUtils.buildAlarmIntent(getActivity(), artistMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns null instead of an intent, so callers must handle a null result.
            return null;
        }
    }

    /**
     * Returns a new instance of this fragment
     */
    public static Fragment newInstance(Integer pageNumber, Integer areaToOpen) {
        // Both values go into the arguments, but only areaToOpen is read back, in onCreateView.
        Fragment fragment = new afArtistFragment();
        Bundle args = new Bundle();
        args.putInt("uniqueId", pageNumber);
        args.putInt("areaToOpen", areaToOpen);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupListView() {
        getListView().setVisibility(View.VISIBLE);

        String[] from;
        // from, to and htmlFlags are parallel six-entry arrays: each index names a row field, its
        // target view and how the adapter applies it. android.R.id.icon appears twice, once with
        // visible-invert and once with selected; the selected state follows art_fav in area mode
        // and notification_set in favorites mode.
        if (mAreaToOpen != -1) {
            from = new String[]{"art_name", "art_playtime_string", "art_mc", "art_fav", "art_area_name", "art_playtime_visible"};
        } else {
            from = new String[]{"art_name", "art_playtime_string", "art_mc", "notification_set", "art_area_name", "art_playtime_visible"};
        }
        int[] to = {android.R.id.text1, R.id.tv_start_time, android.R.id.icon, android.R.id.icon, android.R.id.text2, R.id.time_container};
        String[] htmlFlags = {"string", "string", "visible-invert", "selected", "string", "visible"};

        if (getListView() != null) {
            // The adapter is created only once; if the list already has one, a later call leaves
            // it in place.
            if (getListView().getAdapter() == null) {
                final DataMapAdapter adapter = new DataMapAdapter(getActivity(), mArtistList, R.layout.listview_artist_item, from, to, htmlFlags, mDisabledData);
                adapter.setDisabledStyleEnabled(false);
                // Row views are reused, so colors are reset on every recycle to keep the styling
                // of one row from carrying over to another; each field's view is found by
                // searching the views map for a key name.
                adapter.setViewRecycledListener((views, position) -> {
                    // The listener can run after the fragment is detached, when getContext returns
                    // null and colors cannot be resolved.
                    if (getContext() == null) {
                        return;
                    }
                    // Reset all colors first
                    if (mAreaToOpen == -1) {
                        // Only the favorites list shows the area name, so only there is that view
                        // made visible and white.
                        String areaKey = CommonUtils.findFirstMatch(views.keySet().iterator(), "area_name");
                        if (areaKey != null) {
                            View areaView = (View) ((HashMap) views.get(areaKey)).get("view");
                            areaView.setVisibility(View.VISIBLE);
                            TextView areaTextView = (TextView) areaView;
                            areaTextView.setTextColor(Color.WHITE);
                        }
                    }

                    String artistKey = CommonUtils.findFirstMatch(views.keySet().iterator(), "art_name");
                    if (artistKey != null) {
                        View artistView = (View) ((HashMap) views.get(artistKey)).get("view");
                        TextView artistTextView = (TextView)artistView;
                        artistTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.APP_ALT_TEXT_COLOR));
                    }

                    String timeKey = CommonUtils.findFirstMatch(views.keySet().iterator(), "art_playtime_string");
                    if (timeKey != null) {
                        View timeView = (View) ((HashMap) views.get(timeKey)).get("view");
                        TextView timeTextView = (TextView) timeView;
                        timeTextView.setTextColor(Color.WHITE);
                    }
                });
                getListView().setAdapter(adapter);
                getListView().setOnItemClickListener(this);
            }
        }
    }

    private void showNotice() {
        // The notice is shown in both modes; only area mode hides the list and replaces the text,
        // while favorites mode keeps the layout's own notice text.
        mNoticeText.setVisibility(View.VISIBLE);
        if (mAreaToOpen != -1) { // Don't show empty list message when viewing favorite artists
            getListView().setVisibility(View.GONE);
            mNoticeText.setText("Can't find any artists, did the app update? Please press the reload icon and try again.");
        }
    }

    /**
     * Asks whether to set a reminder; only onDestructive acts, scheduling the given alarm intent
     * under the art group unless one is already scheduled, while cancel and button clicks do
     * nothing.
     */
    private void showNotificationAlert(final Intent intent, final AdapterView adapterView, final HashMap artistMap, final int position) {
        pzAlertDialog alert = new pzAlertDialog(getActivity(),
            R.style.pzFullscreenDialogNoActionBar,
            R.layout.dialog_alert_custom,
            "ARTIST REMINDER",
            "Would you like to set a reminder so you get an alert when the artist is about to start performing?",
            null,
            "Yes",
            "No",
            new com.nortavan.pzsharedlibrary.common.dialogs.AlertDialogListener() {
                @Override
                public void onCancel(pzAlertDialog dialog) {
                }

                @Override
                public void onButtonClick(pzAlertDialog dialog, View view) {
                }

                @Override
                public void onDestructive(pzAlertDialog dialog) {
                    // Check if alarm is already scheduled
                    if (!CommonUtils.isAlarmScheduled(getActivity(), intent, "art")) {
                        CommonUtils.scheduleAlarm(getActivity(), intent, "art");
                    }
                    // Only the favorites list tracks alert_set, and it updates the tapped row in
                    // place through the adapter.
                    if (mAreaToOpen == -1) {
                        artistMap.put("alert_set", true);
                        ((DataMapAdapter) adapterView.getAdapter()).replaceItem(artistMap, position);
                    }
                }
            });
        alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_list_view, container, false);
        ButterKnife.bind(this, v);
        if (getArguments() != null) {
            // getInt returns 0 when the areaToOpen key is absent from the arguments.
            mAreaToOpen = getArguments().getInt("areaToOpen");
        }

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
        // The row map comes from the adapter, so it is the same object the list shows and can be
        // updated in place.
        final HashMap artistMap = (HashMap) parent.getAdapter().getItem(position);

        FavoriteToggleTask toggle = new FavoriteToggleTask(getActivity(),"af","artists","art",getClass().getName());
        toggle.setScheduleOptions(getString(R.string.alert_body_area),R.mipmap.ic_launcher,R.mipmap.ic_notif_icon,R.layout.notif_layout,"-14400");
        // The favorites list puts the task in unfavorite mode; area lists leave the task's
        // default.
        if (mAreaToOpen == -1) {
            toggle.setUnfavoriteMode(true);
        }
        toggle.setListener(new FavoriteToggleTask.Listener() {
            @Override
            public void onDialog(HashMap dialogData) {

            }

            @Override
            public void onSilent(boolean isFavorite, boolean enableNotifications) {
                // The task's result is written into the row under the same keys the adapter binds,
                // art_fav and notification_set, and replaceItem then redraws that position.
                artistMap.put("art_fav", isFavorite);
                artistMap.put("notification_set", enableNotifications);
                ((DataMapAdapter) parent.getAdapter()).replaceItem(artistMap, position);
            }

            @Override
            public void onAlert(HashMap alertData) {
            }
        });
        toggle.execute(artistMap);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loader receives the area id, with -1 also acting as the favorites-only flag set
        // below; results arrive through the lambda.
        ArtistLoader loader = new ArtistLoader(getContext(), "af", mAreaToOpen, 1, (success, result) -> {
            // Any exception while handling results is swallowed, so a failure while building the
            // list leaves the screen as it was.
            try {
                if (success) {
                    if (mAreaToOpen != -1) { // Disable the last row when viewing artists for a single area
                        // Disables the last row, e.g. 12 artists give index 11.
                        mDisabledData.add(result.size() - 1);
                    }
                    mArtistList = (ArrayList) result;
                    setupListView();
                } else {
                    showNotice();
                }
            } catch (Exception ignore) {
            }
        });
        loader.setFavoritesOnly(mAreaToOpen == -1);
        loader.loadArtists();
    }
}
