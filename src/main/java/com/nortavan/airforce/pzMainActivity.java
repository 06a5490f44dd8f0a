package com.nortavan.airforce;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.nortavan.airforce.home.afHomeFragment;
import com.nortavan.airforce.home.afMenuFragment;
import com.nortavan.airforce.photobooth.pzSYEActivity;
import com.nortavan.pzsharedlibrary.common.activities.pzBaseActivity;
import com.nortavan.pzsharedlibrary.common.activities.pzPushContentActivity;
import com.nortavan.pzsharedlibrary.common.adapter.CheckableListAdapter;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.dialogs.pzActionSheet;
import com.nortavan.pzsharedlibrary.common.gcm.GcmManager;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;
import com.nortavan.pzsharedlibrary.common.imaging.DialogImageManager;
import com.nortavan.pzsharedlibrary.common.imaging.ImageLoader;
import com.nortavan.pzsharedlibrary.common.imaging.InfoManager;
import com.nortavan.pzsharedlibrary.common.imaging.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry activity. It sets up the shared database, image loader and dialog image manager, shows
 * the side menu and the home screen in R.id.container, opens the sections picked in the menu and
 * takes what a reminder or a push message opens it with.
 */
public class pzMainActivity extends pzBaseActivity implements afMenuFragment.MenuItemListener, UpdateManager.DataSource
{
    private static final int REQUEST_TAKE_PHOTO = 3101;
    private static final int REQUEST_SELECT_PHOTO = 3102;

    /**
     * The fragment last opened in R.id.container. Screens that open another one set it too.
     */
    public Fragment currentFragment;

    private DrawerLayout mDrawerLayout;
    private TextView mTitleView;
    private afMenuFragment mMenuFragment;

    /**
     * Title of the section picked in the menu, shown again once its pushed screens are closed.
     */
    private String mSectionTitle;

    /**
     * The titles of the screens pushed on the section, one for each back stack entry.
     */
    private final ArrayList<String> mPushedTitles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The screens query the database and load images as soon as they are shown, so these
        // come before any fragment.
        AppDatabase.initInstance(getApplicationContext(), 1, false);
        ImageLoader.init(getApplicationContext());
        DialogImageManager.initInstance(getApplicationContext());

        // The project's server: the data update (reload), the device registration and the push
        // token. InfoManager comes first, as the push token is posted through it.
        UpdateManager.initInstance(getApplicationContext(), "af");
        UpdateManager.getInstance().setDataSource(this);
        InfoManager.initInstance(getApplicationContext(), null, getString(R.string.server_access_token));
        InfoManager.getInstance().requestInfo(serverUrl(R.string.server_device_path));
        GcmManager.init(getApplicationContext(), getString(R.string.gcm_project_id), serverUrl(R.string.server_push_path));
        GcmManager.getInstance().register(getString(R.string.gcm_project_id), new GcmManager.RegistrationCallback()
        {
            @Override
            public void onSuccess(GcmManager.RegistrationStatus status)
            {
                Log.d("pzMainActivity", "Push registration: " + status);
            }

            @Override
            public void onFailure(GcmManager.RegistrationStatus status)
            {
                Log.d("pzMainActivity", "Push registration failed: " + status);
            }
        });

        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mTitleView = (TextView) findViewById(R.id.main_title);

        findViewById(R.id.main_menu_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // The menu reads the first-launch flag again each time it is shown.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerOpened(View drawerView)
            {
                mMenuFragment.setUserVisibleHint(true);
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                // A pushed screen has just set its title; a closed one gives the bar back to the
                // screen now on top.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > mPushedTitles.size())
                {
                    mPushedTitles.add(mTitleView.getText().toString());
                }
                else
                {
                    mPushedTitles.subList(count, mPushedTitles.size()).clear();
                    currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    mTitleView.setText(count == 0 ? mSectionTitle : mPushedTitles.get(count - 1));
                }
            }
        });

        if (savedInstanceState == null)
        {
            mMenuFragment = new afMenuFragment();
            currentFragment = new afHomeFragment();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_container, mMenuFragment, "afMenuFragment")
                    .replace(R.id.container, currentFragment, "afHomeFragment")
                    .commit();
        }
        else
        {
            mMenuFragment = (afMenuFragment) getSupportFragmentManager().findFragmentByTag("afMenuFragment");
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }
        mMenuFragment.setListener(this);

        mSectionTitle = getString(R.string.app_name);
        pushTitle(mSectionTitle);

        if (savedInstanceState == null)
        {
            openExtras(getIntent().getExtras());
        }
    }

    /**
     * A reminder names the fragment to open under "alarm_fragment". A push message comes as
     * "message" with "type" gcm, and its text is shown in pzPushContentActivity.
     */
    private void openExtras(Bundle extras)
    {
        if (extras == null)
            return;

        String alarmFragment = extras.getString("alarm_fragment");
        if (alarmFragment != null)
        {
            // Reminders are set on favourites, so the fragment opens on them (area -1), as
            // "my schedule" does.
            openFragment(alarmFragment, 0, -1, "my schedule");
        }

        String message = extras.getString("message");
        if ("gcm".equals(extras.getString("type")) && message != null)
        {
            // The same text as the notification: "aps.alert" of the JSON message when present;
            // plain text and other JSON stay as they are.
            String text = message;
            try
            {
                JsonObject jsonObj = Json.parse(message).asObject();
                if (jsonObj.get("aps") != null && jsonObj.get("aps").asObject().get("alert") != null)
                {
                    text = jsonObj.get("aps").asObject().get("alert").asString();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Intent intent = new Intent(this, pzPushContentActivity.class);
            intent.putExtra("pzPushMessageText", text);
            startActivity(intent);
        }
    }

    /**
     * Opens a fragment by class name through its static newInstance, with the entry's area after
     * the id when it has one. A class without newInstance is made with its empty constructor.
     */
    private void openFragment(String pClassName, int pUniqueId, Integer pArea, String pTitle)
    {
        try
        {
            Fragment fragment = (pArea != null)
                    ? CommonUtils.createFragment(pClassName, pUniqueId, pArea)
                    : CommonUtils.createFragment(pClassName, pUniqueId);

            if (fragment == null)
            {
                fragment = Fragment.instantiate(this, pClassName);
            }

            // A section replaces the screens that were opened on top of the previous one.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                    .replace(R.id.container, fragment, pClassName)
                    .commit();

            currentFragment = fragment;
            mSectionTitle = pTitle;
            pushTitle(pTitle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuItemSelected(int pPosition, Object pMenuItem)
    {
        HashMap menuItem = (HashMap) pMenuItem;
        mDrawerLayout.closeDrawer(GravityCompat.START);

        if (menuItem.get("fragment") != null)
        {
            openFragment((String) menuItem.get("fragment"), pPosition, (Integer) menuItem.get("area"), (String) menuItem.get("title"));
        }
        else if (menuItem.get("actionsheet") != null)
        {
            showActionSheet((String) menuItem.get("actionsheet"));
        }
    }

    /**
     * "pzActionSheet[Take Photo,Select From Library]" lists the sheet's entries between the
     * brackets.
     */
    private void showActionSheet(String pActionSheet)
    {
        String[] titles = pActionSheet.substring(pActionSheet.indexOf('[') + 1, pActionSheet.lastIndexOf(']')).split(",");

        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++)
        {
            HashMap<String, Object> data = new HashMap<>();
            data.put(CheckableListAdapter.stringKey, titles[i]);
            data.put(CheckableListAdapter.idKey, i);
            items.add(data);
        }

        pzActionSheet actionSheet = pzActionSheet.newListInstance(0, R.layout.dialog_bottomsheet_alt, items, R.layout.actionsheet_lv_item_1, new com.nortavan.pzsharedlibrary.common.dialogs.ItemClickListener()
        {
            @Override
            public void onItemClick(pzActionSheet sheet, HashMap<String, Object> data, View view, long id)
            {
                sheet.dismiss();

                if ("Take Photo".equals(data.get(CheckableListAdapter.stringKey)))
                {
                    takePhoto();
                }
                else if ("Select From Library".equals(data.get(CheckableListAdapter.stringKey)))
                {
                    selectPhoto();
                }
            }
        });
        actionSheet.show(getSupportFragmentManager(), "pzActionSheet");
    }

    /**
     * Photos are kept in the cache folder "camera", the one the FileProvider shares from.
     */
    private File photoFile(String pName)
    {
        File cameraPath = new File(getExternalCacheDir(), "camera");
        cameraPath.mkdirs();
        return new File(cameraPath, pName);
    }

    private void takePhoto()
    {
        Uri uri = FileProvider.getUriForFile(this, "com.nortavan.airforce.provider", photoFile("photobooth_camera.jpg"));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void selectPhoto()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    /**
     * pzSYEActivity loads a file path, so a picked photo is copied into a file first.
     */
    private File copyToFile(Uri pUri, File pFile)
    {
        try (InputStream in = getContentResolver().openInputStream(pUri); OutputStream out = new FileOutputStream(pFile))
        {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, read);
            }
            return pFile;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        File photo = null;
        if (requestCode == REQUEST_TAKE_PHOTO)
        {
            photo = photoFile("photobooth_camera.jpg");
        }
        else if (requestCode == REQUEST_SELECT_PHOTO && data != null && data.getData() != null)
        {
            photo = copyToFile(data.getData(), photoFile("photobooth_library.jpg"));
        }

        if (photo != null)
        {
            Intent intent = new Intent(this, pzSYEActivity.class);
            intent.putExtra("url", photo.getAbsolutePath());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed()
    {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
        {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Shows the title of the screen just opened in the title bar.
     */
    public void pushTitle(String pTitle)
    {
        mTitleView.setText(pTitle);
    }

    /**
     * Shows a snackbar with the title in bold above the message.
     */
    public void showTitledSnackbar(String pTitle, String pMessage)
    {
        SpannableStringBuilder text = new SpannableStringBuilder(pTitle);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("\n").append(pMessage);

        int padding = getResources().getDimensionPixelOffset(R.dimen.padding_10dp);
        showSnackbar(findViewById(R.id.container), text, null,
                ContextCompat.getColor(this, R.color.APP_DEFAULT_TEXT_COLOR),
                new ColorDrawable(ContextCompat.getColor(this, R.color.APP_DEFAULT_CANCEL_BUTTON_COLOR)),
                padding, null);
    }

    /**
     * A server address: the "server_url" setting in the prefs afAppPrefs (the string resource
     * server_url when unset) followed by the given path.
     */
    private String serverUrl(int pPath)
    {
        return getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE).getString("server_url", getString(R.string.server_url)) + getString(pPath);
    }

    /**
     * The reload icon: fetches the server's data into the af_* tables, shows the rows saved so far
     * and opens the current screen again so it shows the new rows.
     */
    public void onReloadClick(View view)
    {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setTitle(R.string.update_progress_title);
        progress.setCancelable(false);

        UpdateManager.getInstance().startUpdate(serverUrl(R.string.server_update_path), getString(R.string.server_access_token), UpdateManager.UpdateMethod.GET, new UpdateManager.UpdateHandler()
        {
            @Override
            public void onStart()
            {
                progress.show();
            }

            @Override
            public void onProgress(String tableName, int progressValue, int total)
            {
                progress.setMax(total);
                progress.setProgress(progressValue);
            }

            @Override
            public void onResult(String table, JsonValue jsonElement)
            {
            }

            @Override
            public void onSuccess()
            {
                progress.dismiss();
                // The merchandise rows come with the data, so the menu unlocks its entry.
                getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("pzFirstLaunch2018v1", true).apply();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null)
                {
                    getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                }
            }

            @Override
            public void onCancel()
            {
                progress.dismiss();
            }

            @Override
            public void onError(Error error)
            {
                progress.dismiss();
                showTitledSnackbar(getString(R.string.update_error_title), String.valueOf(error.getMessage()));
            }
        });
    }

    /**
     * The server's data: an array of rows per table ("areas" for af_areas). A row's "id" is kept
     * in the table's o_id column and finds the row to update; each other field f goes into the
     * column prefix_f, e.g. "name" into area_name.
     */
    private static final String[][] UPDATE_FIELDS = {
            {"days", "day", "date", "active"},
            {"areas", "area", "name", "active"},
            {"artists", "art", "name", "day_id", "area_id", "area_name", "order", "mc", "playtime_date", "playtime_start", "playtime_end", "playtime_string", "active"},
            {"info", "info", "type", "title", "content", "active"},
            {"merchandise", "merch", "u_id", "title", "description", "price", "images", "size", "active"},
            {"photos", "photo", "title", "url", "active"},
            {"videos", "video", "title", "url", "active"},
            {"social", "social", "text", "date", "url", "active"}
    };

    @Override
    public Map<String, LinkedHashMap<String, String>> updaterUpdateFields(UpdateManager updateManager, String key)
    {
        for (String[] fields : UPDATE_FIELDS)
        {
            if (fields[0].equals(key))
            {
                LinkedHashMap<String, String> columns = new LinkedHashMap<>();
                columns.put("id", fields[1] + "_o_id");
                for (int i = 2; i < fields.length; i++)
                {
                    columns.put(fields[i], fields[1] + "_" + fields[i]);
                }
                LinkedHashMap<String, String> check = new LinkedHashMap<>();
                check.put("id", fields[1] + "_o_id");
                LinkedHashMap<String, String> table = new LinkedHashMap<>();
                table.put(key, key);

                Map<String, LinkedHashMap<String, String>> result = new HashMap<>();
                result.put("insert", columns);
                result.put("update", columns);
                result.put("check", check);
                result.put("table", table);
                return result;
            }
        }
        return null;
    }
}
