package com.nortavan.airforce;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.nortavan.airforce.home.afMenuFragment;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** J20: the merchandise grid downloads its items' images from the server (ImageLoader, Picasso) into the app's folder. */
@RunWith(RobolectricTestRunner.class)
public class MerchandiseImagesTest
{
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void theGridDownloadsAnItemsImageFromTheServer() throws Exception
    {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(server.imageDir, "cap.png"));
        // A device with mounted storage, its permission and free space, and a first launch done (merchandise enabled).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        RuntimeEnvironment.getApplication().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("pzFirstLaunch2018v1", true).commit();

        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        AppDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO af_merchandise (merch_o_id, merch_title, merch_price, merch_images, merch_size) VALUES (?, ?, ?, ?, ?)",
                new Object[]{12, "Cap", "15.00", "[\"" + server.server.getBaseUrl() + "/images/cap.png\"]", "[\"M\"]"});
        ShadowLooper.idleMainLooper();
        ((afMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container)).getListView().performItemClick(null, 4, 4);

        File saved = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.nortavan.airforce/merchandise/12-cap.jpg");
        LocalServerRule.waitFor(() -> saved.length() > 0);
    }
}
