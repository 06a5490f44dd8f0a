/*
 * Drives pzPermissionActivity through intents built like a caller's, then checks the listed
 * explanations, the system request, and what is stored in the afPermissions preferences. The open
 * helper passes the same array as both the permissions to request and the required ones, so the
 * rows, the request and the stored answers all concern the same permissions. Answers are fed by
 * calling onRequestPermissionsResult directly with request code 123, the code the request check
 * expects. JUnit makes a new instance per test, so the prefs field belongs to that test's
 * application.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.PermissionResult;
import com.nortavan.pzsharedlibrary.common.dialogs.pzAlertDialog;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * L4: the explanations are listed, Continue asks the system, the answers land in the named prefs,
 * and with beacons switched off the alert comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class pzPermissionActivityTest
{
    /**
     * The full permission strings serve at once as explanation keys, requested names and
     * preference keys.
     */
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * Preference keys are permission names and values are PermissionResult codes. They are read
     * with 0 as the default when a key is absent.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("afPermissions", Context.MODE_PRIVATE);

    private pzPermissionActivity open(String... permissions)
    {
        // Only CAMERA and WRITE get explanations. READ appears only as a key written by the
        // storage result.
        HashMap<String, String> explain = new HashMap<>();
        explain.put(CAMERA, "The camera takes your photobooth picture.");
        explain.put(WRITE, "Your photos are saved on the phone.");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pzPermissionActivity.class);
        intent.putExtra("pzPermissionToRequest", permissions);
        intent.putExtra("pzPermissionToRequired", permissions);
        intent.putExtra("pzPermissionPrefs", "afPermissions");
        intent.putExtra("pzPermissionManifestExplain", explain);
        // A font name as a caller passes it; the app ships no font asset, so the rows keep the default face.
        intent.putExtra("pzPermissionFont", "fonts/festival.ttf");
        // The alert's layout, texts and button labels all come from extras, so the beacons test
        // can recognise the dialog by these strings.
        intent.putExtra("pzPermissionAlertLayout", R.layout.dialog_alert_custom);
        intent.putExtra("pzPermissionAlertTitle", "Beacons off");
        intent.putExtra("pzPermissionAlertMessage", "You will miss nearby offers.");
        intent.putExtra("pzPermissionAlertDesBtnText", "Continue anyway");
        intent.putExtra("pzPermissionAlertCnclBtnText", "Back");
        return Robolectric.buildActivity(pzPermissionActivity.class, intent).setup().get();
    }

    @Test
    public void listsRequestsAndStoresTheAnswers()
    {
        // CAMERA is granted before opening. Its row must then be struck through, while the WRITE
        // row stays plain.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        pzPermissionActivity activity = open(CAMERA, WRITE);

        LinearLayout rows = activity.findViewById(android.R.id.summary);
        // There are two rows for two requested permissions, in the order passed, as the child
        // indices show.
        assertEquals(2, rows.getChildCount());
        TextView camera = (TextView) rows.getChildAt(0);
        assertEquals("The camera takes your photobooth picture.", camera.getText().toString());
        assertTrue((camera.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(0, ((TextView) rows.getChildAt(1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // Called as the Continue handler with null as the view, since the test does not go through
        // a button.
        activity.doPermissionRequest(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, WRITE}, request.requestedPermissions);

        // Mixed answers check that each result is stored under its own permission and that the
        // screen closes once the answers arrive.
        activity.onRequestPermissionsResult(123, new String[]{CAMERA, WRITE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionResult.GRANTED, prefs.getInt(CAMERA, 0));
        assertEquals(PermissionResult.DENIED, prefs.getInt(WRITE, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void beaconsOffShowsTheAlertBeforeTheRequest()
    {
        // Unchecking the beacons switch before Continue makes the request wait behind the alert.
        pzPermissionActivity activity = open(CAMERA);
        ((Switch) activity.findViewById(android.R.id.button2)).setChecked(false);

        activity.doPermissionRequest(null);
        ShadowLooper.idleMainLooper();
        pzAlertDialog alert = (pzAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Beacons off", ((TextView) alert.findViewById(android.R.id.title)).getText().toString());
        assertEquals("You will miss nearby offers.", ((TextView) alert.findViewById(android.R.id.text1)).getText().toString());
        // No system request yet, because the alert stands between Continue and the request.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        // button2 is the alert's go-ahead button. Tapping it stores pzUseBeacons as false and then
        // sends the request for CAMERA.
        alert.findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("pzUseBeacons", true));
        assertArrayEquals(new String[]{CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aGrantedStoragePermissionIsStoredUnderBothStorageNames()
    {
        pzPermissionActivity activity = open(WRITE);
        // Only WRITE is answered, yet READ is checked too: a granted write permission is also
        // recorded under the read name.
        activity.onRequestPermissionsResult(123, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionResult.GRANTED, prefs.getInt(WRITE, 0));
        assertEquals(PermissionResult.GRANTED, prefs.getInt(READ, 0));
    }

    @Test
    public void listsTheRowsWithoutAFontName()
    {
        // No font, request list, prefs name or alert extras are given. A single row for the one
        // required permission shows that the rows come from the required array with its
        // explanations.
        HashMap<String, String> explain = new HashMap<>();
        explain.put(CAMERA, "The camera takes your photobooth picture.");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pzPermissionActivity.class);
        intent.putExtra("pzPermissionToRequired", new String[]{CAMERA});
        intent.putExtra("pzPermissionManifestExplain", explain);
        pzPermissionActivity activity = Robolectric.buildActivity(pzPermissionActivity.class, intent).setup().get();
        assertEquals(1, ((LinearLayout) activity.findViewById(android.R.id.summary)).getChildCount());
    }

    @Test
    public void opensWithoutExtrasAndListsNoRows()
    {
        // With no extras at all, the activity must start without throwing and list no rows.
        pzPermissionActivity activity = Robolectric.buildActivity(pzPermissionActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) activity.findViewById(android.R.id.summary)).getChildCount());
    }
}
