/*
 * Shows a live countdown to the first active day stored in the af_days table. checkForCountdown
 * reads that day's date and starts a one-thread executor that calls setupCountdown every second.
 * Each tick computes the time left off the UI thread and posts padded day, hour, minute and second
 * text to the four bound views. The executor is kept in mScheduleExecutioner, stopped in onPause
 * and rebuilt in onResume. A tick stops its own executor once any part of the time left turns
 * negative or the date can't be parsed. differenceBetween is a separate static helper that formats
 * the gap between two calendars.
 */
package com.nortavan.airforce.home;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class afHomeFragment extends Fragment
{
    @BindView(R.id.cd_day_1) TextView mCountdownDay1;
    @BindView(R.id.cd_hour_1) TextView mCountdownHour1;
    @BindView(R.id.cd_mins_1) TextView mCountdownMins1;
    @BindView(R.id.cd_secs_1) TextView mCountdownSecs1;

    /**
     * Formats the gap from startCal to endCal as "days:hours:minutes", each part padded to two
     * digits when below 10. Hours and minutes are whole-unit divisions of the millisecond
     * difference taken modulo 24 and 60; for example a gap of 90,061,000 ms gives 1 day, 25 % 24 =
     * 1 hour and 1501 % 60 = 1 minute, so "01:01:01".
     */
    public static String differenceBetween(Calendar startCal, Calendar endCal)
    {
        long diff = endCal.getTime().getTime() - startCal.getTime().getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffSeconds = diff / 1000 % 60;

        // A negative difference gives negative remainders in Java, so hours and minutes are
        // clamped to zero here while days keep their sign.
        diffMinutes = (diffMinutes < 0) ? 0 : diffMinutes;
        diffHours = (diffHours < 0) ? 0 : diffHours;

        String sDiffDays = (diffDays < 10) ? String.format("0%d", diffDays) : String.valueOf(diffDays);
        String sDiffHours = (diffHours < 10) ? String.format("0%d", diffHours) : String.valueOf(diffHours);
        String sDiffMinutes = (diffMinutes < 10) ? String.format("0%d", diffMinutes) : String.valueOf(diffMinutes);

        return String.format("%s:%s:%s", sDiffDays, sDiffHours, sDiffMinutes);
    }

    /**
     * Runs on the executor thread once per tick. pCountdownDate must match "yyyy-MM-dd HH:mm:ss
     * z", including a zone name, or parsing throws and the catch below ends the ticker.
     */
    private void setupCountdown(String pCountdownDate, ScheduledThreadPoolExecutor pExecutor)
    {
        Locale locale = Locale.ENGLISH;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", locale);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
        Date nowDate = new Date();
        Date countdownDate = null;
        try {
            countdownDate = dateFormatter.parse(pCountdownDate);
            // The time left is recomputed from the current time on every tick rather than counted
            // down, so a late tick can't make the display drift.
            final CommonUtils.TimeLeft timeLeft = CommonUtils.getTimeDifference(nowDate, countdownDate, 0, TimeZone.getTimeZone("Europe/Amsterdam"), true);
            final int days  = timeLeft.days;
            final int hours = timeLeft.hours;
            final int minutes = timeLeft.minutes;
            final int seconds = timeLeft.seconds;

            // Any negative part is taken to mean the countdown date has passed.
            if(days >= 0 && hours >= 0 && minutes >= 0 && seconds >= 0)
            {
                // Views may only be touched on the UI thread, so the final copies are handed to a
                // Runnable posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String sDays = String.valueOf(days);
                        sDays = days < 10 ? String.format("0%s", String.valueOf(days)) : sDays;
                        String sHours = String.valueOf(hours);
                        sHours = hours < 10 ? String.format("0%s", String.valueOf(hours)) : sHours;
                        String sMinutes = String.valueOf(minutes);
                        sMinutes = minutes < 10 ? String.format("0%s", String.valueOf(minutes)) : sMinutes;
                        String sSeconds = String.valueOf(seconds);
                        sSeconds = seconds < 10 ? String.format("0%s", String.valueOf(seconds)) : sSeconds;
                        mCountdownDay1.setText(sDays);
                        mCountdownHour1.setText(sHours);
                        mCountdownMins1.setText(sMinutes);
                        mCountdownSecs1.setText(sSeconds);
                    }
                });
            }
            else
            {
                // Done with the countdown. Only this tick's own executor is stopped, as the UI
                // thread may have started a new one in mScheduleExecutioner meanwhile.
                pExecutor.shutdownNow();
                isFinished = true;
            }

        } catch (Exception e) {
            // A failure is printed and the ticker stopped, as the next tick would parse the same
            // string again. onResume starts a new ticker.
            System.out.println(pCountdownDate + " Unfortunately no..");
            e.printStackTrace();
            pExecutor.shutdownNow();
        }
    }

    public void checkForCountdown()
    {
        // LIMIT 1 returns at most one row, the active day with the lowest day_o_id, so moveToLast
        // below lands on that same row.
        String sql = "SELECT day_date FROM af_days WHERE day_active = 1 ORDER BY day_o_id ASC LIMIT 1";
        Cursor cursor = AppDatabase.getInstance().query(sql, null);
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToLast();
            HashMap<String, Object> dayRow = CommonUtils.cursorToMap(cursor);
            cursor.close();
            if(dayRow != null) {
                final String date = (String) dayRow.get("day_date");
                try {
                    // Stopping the previous ticker first keeps a single ticker running when this
                    // is called again, as happens on each onResume.
                    if(mScheduleExecutioner != null) {
                        mScheduleExecutioner.shutdownNow();
                        mScheduleExecutioner = null;
                    }

                    mScheduleExecutioner = new ScheduledThreadPoolExecutor(1);
                    // The tick receives this local copy rather than reading the field, so it shuts
                    // down the executor it runs on even after the field has been cleared or
                    // replaced.
                    final ScheduledThreadPoolExecutor executor = mScheduleExecutioner;
                    // An initial delay of 0 shows the countdown at once, and each later tick
                    // starts one second after the previous one ends.
                    mScheduleExecutioner.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            setupCountdown(date, executor);
                        }
                    }, 0, 1, TimeUnit.SECONDS);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * The running ticker, or null while paused or before a countdown row is found; it is replaced
     * and cleared by checkForCountdown and onPause.
     */
    private ScheduledThreadPoolExecutor mScheduleExecutioner;
    /**
     * Set by a tick once the countdown date has passed.
     */
    private boolean isFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding here fills the four countdown views before onResume starts ticks that write to
        // them.
        ButterKnife.bind(this, root);

        if(getActivity() != null) {
            // App Preferences
            android.content.SharedPreferences appPrefs = getActivity().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE);
            boolean pzFloorplanVisible = appPrefs.getBoolean("pzFloorplanVisible", false);
        }
        return root;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stopping the ticker here ends updates while the fragment is not in the foreground;
        // onResume starts a fresh one.
        if(mScheduleExecutioner != null) {
            mScheduleExecutioner.shutdownNow();
            mScheduleExecutioner = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(getActivity() != null) {
            // App Preferences
            android.content.SharedPreferences appPrefs = getActivity().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE);
            boolean pzFloorplanVisible = appPrefs.getBoolean("pzFloorplanVisible", false);
            // Only called with an attached activity, since ticks post their view updates through
            // getActivity.
            checkForCountdown();
        }
    }
}
