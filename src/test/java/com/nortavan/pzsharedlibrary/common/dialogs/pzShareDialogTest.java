/*
 * Robolectric tests for pzShareDialog, built through newInstance with two styles and a default
 * text. The dialog is shown in a fresh activity and a listener records every onSubmit and
 * onDismiss call in calls. The tests then click the submit or close buttons and compare the
 * recorded sequence.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortavan.pzsharedlibrary.common.R;
import com.nortavan.pzsharedlibrary.common.ResourceIds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** L11: the share dialog titled by its type submits the typed text (else the default text) once, and closes with a notice. */
@RunWith(RobolectricTestRunner.class)
public class pzShareDialogTest
{
    /**
     * Each entry is "submit <text>" or "dismiss", kept in call order.
     */
    private final List<String> calls = new ArrayList<>();

    private pzShareDialog show()
    {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        Map<pzShareDialog.ShareAttribute, Object> attributes = new EnumMap<>(pzShareDialog.ShareAttribute.class);
        // This text appears as the field's hint and is what an empty field submits.
        attributes.put(pzShareDialog.ShareAttribute.SHARE_DEFAULT_TEXT, "At the festival");
        pzShareDialog dialog = pzShareDialog.newInstance(ResourceIds.StyleIds.pzFullScreenDialog, ResourceIds.StyleIds.pzDialogAnimationUpDown, attributes);
        // The FACEBOOK type produces the title "Share on Facebook".
        dialog.setShareType(pzShareDialog.ShareType.FACEBOOK);
        dialog.setListener(new pzShareDialog.ShareListener()
        {
            @Override
            public void onDismiss() { calls.add("dismiss"); }

            @Override
            public void onSubmit(String inputValue) { calls.add("submit " + inputValue); }
        });
        dialog.show(activity.getSupportFragmentManager(), "share");
        // Runs the show transaction so getView returns the laid-out dialog.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void emptyFieldSubmitsTheDefaultTextOnce()
    {
        View root = show().getView();
        assertEquals("Share on Facebook", ((TextView) root.findViewById(R.id.share_dialog_title)).getText().toString());
        // The default text sits in the hint, not in the field, so the field itself starts empty.
        assertEquals("At the festival", ((EditText) root.findViewById(R.id.share_dialog_text)).getHint().toString());
        View submit = root.findViewById(R.id.share_dialog_submit);
        submit.performClick();
        // The button is disabled after one click, which keeps a second tap from submitting again.
        assertFalse(submit.isEnabled());
        // An empty field submits the default text.
        assertEquals("[submit At the festival]", calls.toString());
    }

    @Test
    public void typedTextWinsAndCloseNotifies()
    {
        pzShareDialog dialog = show();
        View root = dialog.getView();
        ((EditText) root.findViewById(R.id.share_dialog_text)).setText("Great show");
        root.findViewById(R.id.share_dialog_submit).performClick();
        root.findViewById(android.R.id.closeButton).performClick();
        // Idling runs the dismissal so onDismiss fires and the fragment is removed.
        ShadowLooper.idleMainLooper();
        // Submit is recorded before dismiss, and the typed text replaces the default.
        assertEquals("[submit Great show, dismiss]", calls.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void closingBeforeTheKeyboardShowsIsSafe()
    {
        pzShareDialog dialog = show();
        dialog.getView().findViewById(android.R.id.closeButton).performClick();
        // Idling for 500 ms runs any delayed work queued when the dialog opened. The test passes
        // only if closing first leads to a single dismiss and nothing else.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("[dismiss]", calls.toString());
    }
}
