/*
 * Activity that lists permissions as text rows, requests runtime permissions and records each
 * answer in SharedPreferences before it closes. onCreate reads every setting from optional intent
 * extras, then sets the layout, binds the two views and builds one row per required permission,
 * striking through those already granted. doPermissionRequest takes a View, as a layout click
 * handler does. It checks the beacon switch and may show a pzAlertDialog, store pzUseBeacons as
 * false or request permissions with code 123. onRequestPermissionsResult handles code 123 by
 * writing GRANTED or DENIED under fixed keys for a few known permissions, commits the prefs and
 * finishes the activity.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortavan.pzsharedlibrary.common.ResourceIds;
import com.nortavan.pzsharedlibrary.common.PermissionResult;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.TypefaceLoader;
import com.nortavan.pzsharedlibrary.common.dialogs.pzAlertDialog;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class pzPermissionActivity extends AppCompatActivity
{
    /**
     * Bind Layout Views
     */
    @BindView(android.R.id.summary)
    LinearLayout mPermissionLayout;

    @BindView(android.R.id.button2)
    Switch mBeaconSwitch;

    /**
     * These are passed to requestPermissions and also used to match the answers in
     * onRequestPermissionsResult.
     */
    private String[] permissionsToRequest = null;

    /**
     * Only these are shown as rows; they are never requested unless they also appear in
     * permissionsToRequest.
     */
    private String[] requiredPermissions = null;

    /**
     * This is the named private prefs file from the pzPermissionPrefs extra. Without that extra it
     * stays null.
     */
    private SharedPreferences prefs = null;

    private String fontName = null;

    /**
     * Row text size in sp.
     */
    private int fontSize = 16;

    private int textColor = Color.BLACK;

    /**
     * Maps a permission string to the text shown in its row.
     */
    private HashMap<String, String> explanations = null;

    /**
     * Alert Dialog properties
     */
    private int alertLayout = 0;
    /**
     * alertLayout 0 means doPermissionRequest shows no dialog.
     */
    private int alertStyle = 0;
    private int alertButtonLayout;
    private String alertTitle;
    private String alertMessage;
    private String alertButtonText;
    private String cancelButtonText;

    /**
     * Each row shows the explanation text for its permission in the given font, color and size. A
     * row gets a strike-through if CommonUtils reports the permission as already held. A row that
     * fails to be added is printed and skipped, and the loop goes on to the next permission.
     */
    private void addPermissionRows(String[] permissions)
    {
        // The font is optional; without one the rows keep the default face.
        Typeface typeface = (fontName != null) ? TypefaceLoader.loadTypeface(getApplication().getApplicationContext(), fontName) : null;

        // Add Text View for each Permissions
        for (String permission : permissions)
        {
            TextView permTextView = new TextView(pzPermissionActivity.this);

            permTextView.setTypeface(typeface);
            permTextView.setTextColor(textColor);
            permTextView.setText(explanations.get(permission));
            // COMPLEX_UNIT_SP makes fontSize scale with the user's text size setting.
            permTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) fontSize);

            boolean hasPermission = CommonUtils.hasPermission(getApplicationContext(), permission);

            if(hasPermission)
            {
                permTextView.setPaintFlags(permTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the 10 px gaps do not scale with screen density.
            lp.setMargins(0, 10, 0, 10);

            permTextView.setLayoutParams(lp);

            // Looks the layout up by id if binding left the field null.
            if (mPermissionLayout == null)
            {
                mPermissionLayout = (LinearLayout) findViewById(android.R.id.summary);
            }

            try
            {
                mPermissionLayout.addView(permTextView);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Plug Calligraphy library to enable Custom Font Support
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View so it can serve as a click handler; the code here calls it with null.
     */
    public void closeActivity(View view)
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This default layout is used unless the pzLayoutID extra is present.
        Integer layoutId = ResourceIds.LayoutIds.activity_permission;

        // Each extra is read only when its key is present, so a missing key leaves the field's
        // default value.
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            if(getIntent().getExtras().get("pzLayoutID") != null)
            {
                layoutId = getIntent().getExtras().getInt("pzLayoutID");
            }

            if(getIntent().getExtras().get("pzPermissionToRequest") != null)
            {
                permissionsToRequest = getIntent().getExtras().getStringArray("pzPermissionToRequest");
            }

            if (getIntent().getExtras().get("pzPermissionPrefs") != null)
            {
                // The extra holds the name of a private preferences file.
                prefs = getApplication().getSharedPreferences(getIntent().getExtras().getString("pzPermissionPrefs"), Context.MODE_PRIVATE);
            }

            if (getIntent().getExtras().get("pzPermissionFont") != null)
            {
                fontName = getIntent().getExtras().getString("pzPermissionFont");
            }

            if (getIntent().getExtras().get("pzPermissionFontSize") != null)
            {
                fontSize = getIntent().getExtras().getInt("pzPermissionFontSize");
            }

            if (getIntent().getExtras().get("pzPermissionManifestExplain") != null)
            {
                // The unchecked cast expects the extra to hold a serialized HashMap from
                // permission string to text.
                explanations = (HashMap<String, String>) getIntent().getExtras().getSerializable("pzPermissionManifestExplain");
            }

            if (getIntent().getExtras().get("pzPermissionToRequired") != null)
            {
                requiredPermissions = getIntent().getExtras().getStringArray("pzPermissionToRequired");
            }

            if (getIntent().getExtras().get("pzPermissionTextColor") != null)
            {
                textColor = getIntent().getExtras().getInt("pzPermissionTextColor");
            }

            if (getIntent().getExtras().get("pzPermissionAlertLayout") != null)
            {
                alertLayout = getIntent().getExtras().getInt("pzPermissionAlertLayout");
            }

            if (getIntent().getExtras().get("pzPermissionAlertStyle") != null)
            {
                alertStyle = getIntent().getExtras().getInt("pzPermissionAlertStyle");
            }

            if (getIntent().getExtras().get("pzPermissionAlertButtonLayout") != null)
            {
                alertButtonLayout = getIntent().getExtras().getInt("pzPermissionAlertButtonLayout");
            }

            if (getIntent().getExtras().get("pzPermissionAlertTitle") != null)
            {
                alertTitle = getIntent().getExtras().getString("pzPermissionAlertTitle");
            }

            if (getIntent().getExtras().get("pzPermissionAlertMessage") != null)
            {
                alertMessage = getIntent().getExtras().getString("pzPermissionAlertMessage");
            }

            if (getIntent().getExtras().get("pzPermissionAlertDesBtnText") != null)
            {
                alertButtonText = getIntent().getExtras().getString("pzPermissionAlertDesBtnText");
            }

            if (getIntent().getExtras().get("pzPermissionAlertCnclBtnText") != null)
            {
                cancelButtonText = getIntent().getExtras().getString("pzPermissionAlertCnclBtnText");
            }
        }

        // The layout must be set before ButterKnife.bind, which looks up android.R.id.summary and
        // android.R.id.button2 in it.
        setContentView(layoutId);

        ButterKnife.bind(this);

       // Rows are built from the required list, not the list that is requested. Without that
       // extra no rows are shown.
       if(requiredPermissions != null)
       {
           // An empty array adds no rows.
           addPermissionRows(requiredPermissions);
       }

        // The toolbar is optional. When one is present its title is cleared and it becomes the
        // support action bar, and any failure is printed.
        Toolbar toolbar = (Toolbar) findViewById(android.R.id.custom);

        if(toolbar != null)
        {
            try
            {
                toolbar.setTitle("");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            try
            {
                setSupportActionBar(toolbar);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If the switch is present and unchecked, it shows the dialog when alertLayout is set, and
     * otherwise only stores pzUseBeacons false and requests nothing. If the switch is checked or
     * missing, it requests permissionsToRequest when the list is not empty.
     */
    public void doPermissionRequest(View view)
    {
        if (mBeaconSwitch != null && !mBeaconSwitch.isChecked())
        {
            if(alertLayout != 0)
            {
                pzAlertDialog alertDialog = new pzAlertDialog(this,alertStyle, alertLayout, alertTitle, alertMessage, null, alertButtonText, cancelButtonText, new com.nortavan.pzsharedlibrary.common.dialogs.AlertDialogListener() {
                    @Override
                    public void onCancel(pzAlertDialog dialog) {

                    }

                    @Override
                    public void onButtonClick(pzAlertDialog dialog, View view) {

                    }

                    @Override
                    public void onDestructive(pzAlertDialog dialog) {

                        // Confirming the dialog turns off pzUseBeacons before any request is made.
                        if (prefs != null)
                        {
                            prefs.edit().putBoolean("pzUseBeacons", false).apply();
                        }

                        if(permissionsToRequest != null && permissionsToRequest.length > 0)
                        {
                            // Request code 123 is the only code that onRequestPermissionsResult
                            // handles.
                            ActivityCompat.requestPermissions(pzPermissionActivity.this, permissionsToRequest, 123);
                        }
                        else
                        {
                            // With nothing to request, confirming the dialog closes the activity.
                            closeActivity(null);
                        }
                    }
                });

                alertDialog.show();
            }
            else
            {
                // Without a dialog layout, only the preference is stored; the activity stays open
                // and no request is made.
                if (prefs != null)
                {
                    prefs.edit().putBoolean("pzUseBeacons", false).apply();
                }
            }

        }
        else
        {
            if(permissionsToRequest != null && permissionsToRequest.length > 0)
            {
                ActivityCompat.requestPermissions(this, permissionsToRequest, 123);
            }
        }
    }

    /**
     * It answers only request code 123. Any other code does nothing and leaves the activity open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 123:
                {
                    HashMap<String, Boolean> permissionsAccepted = new HashMap<>();
                    int index = 0;
                    // prefs is used without a null check here, so the activity must be started
                    // with the pzPermissionPrefs extra.
                    SharedPreferences.Editor editor = prefs.edit();

                    for (int result : grantResults)
                    {
                        // permissions and grantResults are parallel, so index advances once per
                        // result. Answers that match no entry in permissionsToRequest, compared
                        // case-insensitively, are ignored.
                        String answeredPermission = permissions[index];

                        for (String requestedPermission : permissionsToRequest)
                        {
                            if (answeredPermission.equalsIgnoreCase(requestedPermission))
                            {
                                if (result == PackageManager.PERMISSION_GRANTED)
                                {
                                    permissionsAccepted.put(requestedPermission, true);

                                    if (requestedPermission.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))
                                    {
                                        // Granting either storage permission stores GRANTED under
                                        // both storage keys. A denial, further down, stores DENIED
                                        // only under the denied key.
                                        editor.putInt("android.permission.WRITE_EXTERNAL_STORAGE", PermissionResult.GRANTED);
                                        editor.putInt("android.permission.READ_EXTERNAL_STORAGE", PermissionResult.GRANTED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE"))
                                    {
                                        editor.putInt("android.permission.READ_EXTERNAL_STORAGE", PermissionResult.GRANTED);
                                        editor.putInt("android.permission.WRITE_EXTERNAL_STORAGE", PermissionResult.GRANTED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.CAMERA"))
                                    {
                                        editor.putInt("android.permission.CAMERA", PermissionResult.GRANTED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION"))
                                    {
                                        // Coarse location is written under two keys,
                                        // pzLocationPermission and its own name. The two checks
                                        // test the same permission.
                                        editor.putInt("pzLocationPermission", PermissionResult.GRANTED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION"))
                                    {
                                        editor.putInt("android.permission.ACCESS_COARSE_LOCATION", PermissionResult.GRANTED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION"))
                                    {
                                        editor.putInt("android.permission.ACCESS_FINE_LOCATION", PermissionResult.GRANTED);
                                    }
                                }
                                else
                                {
                                    if (requestedPermission.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))
                                    {
                                        // Order matters because later puts overwrite earlier ones.
                                        // With [WRITE, READ] answered [DENIED, GRANTED], the READ
                                        // grant sets WRITE back to GRANTED. With [READ, WRITE]
                                        // answered [GRANTED, DENIED], WRITE ends as DENIED.
                                        editor.putInt("android.permission.WRITE_EXTERNAL_STORAGE", PermissionResult.DENIED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE"))
                                    {
                                        editor.putInt("android.permission.READ_EXTERNAL_STORAGE", PermissionResult.DENIED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.CAMERA"))
                                    {
                                        editor.putInt("android.permission.CAMERA", PermissionResult.DENIED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION"))
                                    {
                                        editor.putInt("pzLocationPermission", PermissionResult.DENIED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION"))
                                    {
                                        editor.putInt("android.permission.ACCESS_COARSE_LOCATION", PermissionResult.DENIED);
                                    }

                                    if (requestedPermission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION"))
                                    {
                                        editor.putInt("android.permission.ACCESS_FINE_LOCATION", PermissionResult.DENIED);
                                    }
                                }
                            }
                        }

                        index++;
                    }

                    // commit() writes synchronously, so the values are stored before the activity
                    // finishes.
                    editor.commit();

                    // The activity closes whether or not anything was granted.
                    closeActivity(null);

                }
        }
    }
}
