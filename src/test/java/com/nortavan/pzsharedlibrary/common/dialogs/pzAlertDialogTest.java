/*
 * Shows pzAlertDialog on a plain AppCompatActivity with a title, message, optional extra button
 * labels and two fixed button texts. Every listener callback is recorded as a string in one list.
 * The recorded order shows which callbacks ran, and the showing state checked after them shows
 * when the dialog closed. Yes sits on button2 and calls onDestructive. No sits on button1 and
 * calls onCancel. Extra buttons call onButtonClick with their tag.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavan.airforce.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** L7: the alert as afArtistFragment opens it; the listener hears each choice before the alert closes. */
@RunWith(RobolectricTestRunner.class)
public class pzAlertDialogTest
{
    private final List<String> calls = new ArrayList<>();

    /**
     * Null labels mean no extra buttons. The looper is idled after show so the dialog's views
     * exist before the tests look them up.
     */
    private pzAlertDialog show(String[] buttonLabels)
    {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        pzAlertDialog alert = new pzAlertDialog(activity, R.style.pzFullscreenDialogNoActionBar, R.layout.dialog_alert_custom,
                "ARTIST REMINDER", "Set a reminder?", buttonLabels, "Yes", "No", new AlertDialogListener()
                {
                    @Override
                    public void onCancel(pzAlertDialog dialog) { calls.add("cancel"); }

                    @Override
                    public void onButtonClick(pzAlertDialog dialog, View view) { calls.add("button " + view.getTag()); }

                    @Override
                    public void onDestructive(pzAlertDialog dialog) { calls.add("destructive"); }
                });
        alert.show();
        ShadowLooper.idleMainLooper();
        return alert;
    }

    @Test
    public void destructiveChoiceReachesTheListenerThenCloses()
    {
        pzAlertDialog alert = show(null);
        assertEquals("ARTIST REMINDER", ((TextView) alert.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Set a reminder?", ((TextView) alert.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("No", ((Button) alert.findViewById(android.R.id.button1)).getText().toString());
        Button yes = alert.findViewById(android.R.id.button2);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        ShadowLooper.idleMainLooper();
        // Only the destructive callback ran, not cancel as well, and the dialog closed afterwards.
        assertEquals("[destructive]", calls.toString());
        assertFalse(alert.isShowing());
    }

    @Test
    public void extraButtonsAreTaggedFromOneAndCancelCloses()
    {
        pzAlertDialog alert = show(new String[]{"First", "Second"});
        // buttonArea is read directly; it holds one child per extra label, in order.
        LinearLayout area = alert.buttonArea;
        assertEquals(2, area.getChildCount());
        assertEquals("Second", ((Button) area.getChildAt(1)).getText().toString());
        // Tapping an extra button reports it but leaves the dialog open.
        area.getChildAt(1).performClick();
        assertTrue(alert.isShowing());
        alert.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        // The second extra button carries tag 2, so numbering starts at 1. Cancel is reported
        // after it and closes the dialog.
        assertEquals("[button 2, cancel]", calls.toString());
        assertFalse(alert.isShowing());
    }
}
