/*
 * Wraps a platform date picker or time picker in a support DialogFragment and reports the chosen
 * values as a map to a PickerResultListener. newInstance stores the picker type in the fragment
 * arguments. onCreate reads the type back, and onCreateDialog builds the matching picker preset to
 * the current date or time, with this fragment as its callback. The listener lives only in a
 * field, so it has to be set with setHandler after creation and set again whenever the fragment is
 * recreated.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public class pzTimeDateDialog extends DialogFragment implements
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener
{
    private PickerResultListener mHandler;
    private PickerType mDialogType;
    public enum PickerType implements Serializable
    {
        DATE,
        TIME,
        DATETIME
    }

    public interface PickerResultListener
    {
        void onResult(HashMap<String,Integer> dateTimeInfo);
    }

    /**
     * Values in the arguments Bundle survive fragment recreation; plain fields do not.
     */
    public static pzTimeDateDialog newInstance(PickerType type, int uniqueId)
    {
        Bundle args = new Bundle();
        args.putInt("uniqueId", uniqueId);
        args.putSerializable("dialogType", type);
        pzTimeDateDialog fragment = new pzTimeDateDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private Dialog setupDialogBasedOnType()
    {
        // Only DATE opens a date picker; TIME, DATETIME or a missing type all open the time
        // picker.
        if (mDialogType == PickerType.DATE)
        {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), pzTimeDateDialog.this, year, month, day);
        }
        else
        {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Whether the clock shows 24 hours follows the device's time format setting.
            return new TimePickerDialog(getActivity(), pzTimeDateDialog.this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDialogType = (PickerType) getArguments().getSerializable("dialogType");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return setupDialogBasedOnType();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
    {
        final HashMap<String,Integer> dateTimeEventInfo = new HashMap<>();
        dateTimeEventInfo.put("year", year);
        // The month is zero-based, as in Calendar, so March arrives as 2.
        dateTimeEventInfo.put("month",monthOfYear);
        dateTimeEventInfo.put("day", dayOfMonth);

        // Results are dropped while no handler is set.
        if (this.mHandler != null)
            this.mHandler.onResult(dateTimeEventInfo);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        final HashMap<String,Integer> dateTimeEventInfo = new HashMap<>();
        // These keys differ from the ones onDateSet uses, so the listener can tell which picker
        // answered by the keys present.
        dateTimeEventInfo.put("hourOfDay", hourOfDay);
        dateTimeEventInfo.put("minute", minute);

        if (this.mHandler != null)
            this.mHandler.onResult(dateTimeEventInfo);
    }

    public void setHandler(PickerResultListener handler)
    {
        mHandler = handler;
    }
}
