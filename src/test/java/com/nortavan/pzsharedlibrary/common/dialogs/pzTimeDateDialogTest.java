/*
 * Robolectric tests for pzTimeDateDialog. The test shows a picker of the requested type, sets
 * values on the platform dialog and presses its positive button. It then checks the map the
 * handler received. DATE produces a DatePickerDialog, and DATETIME produces a TimePickerDialog.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** L13: the picker of the asked type opens, and the picked values reach the handler as a map. */
@RunWith(RobolectricTestRunner.class)
public class pzTimeDateDialogTest
{
    /**
     * The handler copies the picked values into this map, keyed "year", "month", "day" or
     * "hourOfDay", "minute".
     */
    private final HashMap<String, Integer> result = new HashMap<>();

    private pzTimeDateDialog show(pzTimeDateDialog.PickerType type)
    {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        pzTimeDateDialog dialog = pzTimeDateDialog.newInstance(type, 1);
        // A method reference serves as the handler, so every entry of the delivered map is copied
        // into result.
        dialog.setHandler(result::putAll);
        dialog.show(activity.getSupportFragmentManager(), "picker");
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void datePickerReportsTheDate()
    {
        pzTimeDateDialog dialog = show(pzTimeDateDialog.PickerType.DATE);
        assertTrue(dialog.getDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) dialog.getDialog()).updateDate(2019, 2, 14);
        ((DatePickerDialog) dialog.getDialog()).onClick(dialog.getDialog(), DatePickerDialog.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(2019), result.get("year"));
        assertEquals(Integer.valueOf(2), result.get("month"));
        assertEquals(Integer.valueOf(14), result.get("day"));
    }

    @Test
    public void otherTypesShowTheTimePicker()
    {
        // DATETIME is not DATE, and it still gets the time picker.
        pzTimeDateDialog dialog = show(pzTimeDateDialog.PickerType.DATETIME);
        assertTrue(dialog.getDialog() instanceof TimePickerDialog);
        ((TimePickerDialog) dialog.getDialog()).updateTime(21, 5);
        ((TimePickerDialog) dialog.getDialog()).onClick(dialog.getDialog(), TimePickerDialog.BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(21), result.get("hourOfDay"));
        assertEquals(Integer.valueOf(5), result.get("minute"));
    }
}
