/*
 * Checks the merchandise image path end to end, and the ImageLoader on its own. The first test
 * serves a PNG, inserts one merchandise row pointing at it, opens the grid from the menu and waits
 * for the image file in external storage. The next two tests capture AsyncTask work in a list so
 * they choose when each load runs, then read the paths handed to the callback in order. The last
 * test checks the scroll listener.
 */
package com.nortavan.airforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.widget.AbsListView;

import com.nortavan.airforce.home.afMenuFragment;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;
import com.nortavan.pzsharedlibrary.common.imaging.ImageLoader;
import com.nortavan.pzsharedlibrary.common.imaging.ScrollLoadListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** J20: the merchandise grid downloads its items' images from the server (ImageLoader, Picasso) into the app's folder; the loader's request ids and scrolling. */
@RunWith(RobolectricTestRunner.class)
public class MerchandiseImagesTest
{
    @Rule
    public LocalServerRule server = new LocalServerRule();

    @Test
    public void theGridDownloadsAnItemsImageFromTheServer() throws Exception
    {
        // The server serves this folder, so the row's URL ending in /images/cap.png points at this
        // file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(server.imageDir, "cap.png"));
        // A device with mounted storage, its permission and free space, and a first launch done (merchandise enabled).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        RuntimeEnvironment.getApplication().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE).edit().putBoolean("pzFirstLaunch2018v1", true).commit();

        pzMainActivity activity = Robolectric.setupActivity(pzMainActivity.class);
        // Inserted after the activity is set up and before the grid opens, so the grid's query
        // finds the row; merch_images and merch_size hold JSON arrays.
        AppDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO af_merchandise (merch_o_id, merch_title, merch_price, merch_images, merch_size) VALUES (?, ?, ?, ?, ?)",
                new Object[]{12, "Cap", "15.00", "[\"" + server.server.getBaseUrl() + "/images/cap.png\"]", "[\"M\"]"});
        ShadowLooper.idleMainLooper();
        ((afMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_container)).getListView().performItemClick(null, 4, 4);

        // The expected name joins merch_o_id and the lower-cased title: 12 and Cap give 12-cap.jpg
        // under the app's merchandise folder.
        File saved = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.nortavan.airforce/merchandise/12-cap.jpg");
        LocalServerRule.waitFor(() -> saved.length() > 0);
    }

    private final List<String> loaded = new ArrayList<>();

    /** Registers a load of url under the id; without the storage permission the task hands back the url. */
    private void load(ImageLoader loader, Integer id, String url)
    {
        // These tests grant no storage permission, so each callback gets the url back as its path,
        // which is what loaded records.
        loader.loadImage(RuntimeEnvironment.getApplication(), null, "/d/", "s", id + ".jpg", url, null, null, id, (path, view, requestId) -> loaded.add(path));
    }

    @Test
    public void theLastTwoRequestIdsLoadTwoImages()
    {
        List<Runnable> work = new ArrayList<>();
        // Tasks are queued in work instead of being run, so the test decides when each background
        // step happens; their results still post to the main looper, hence the idle after running
        // them.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        load(loader, ImageLoader.REQUEST_ID_G, "http://x/g");
        load(loader, ImageLoader.REQUEST_ID_H, "http://x/h");
        loader.executeRequest(ImageLoader.REQUEST_ID_G);
        loader.executeRequest(ImageLoader.REQUEST_ID_H);
        work.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("http://x/g", "http://x/h"), loaded);
    }

    @Test
    public void aTaskThatEndsKeepsTheNewerTaskOfItsId()
    {
        List<Runnable> work = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        // The first load is registered and started, then a second load under the same id is
        // registered before the first task has run.
        load(loader, 1, "http://x/old");
        loader.executeRequest(1);
        load(loader, 1, "http://x/new");
        // Ending the old task must not drop the newer registration: executeRequest(1) afterwards
        // still starts it, and both urls arrive, old first.
        work.remove(0).run();
        loader.executeRequest(1);
        work.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("http://x/old", "http://x/new"), loaded);
    }

    @Test
    public void aGridThatLoadsWhileScrollingLeavesTheLoaderRunning()
    {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        // The true argument makes the grid load while scrolling, so a fling must leave the loader
        // unpaused.
        new ScrollLoadListener(loader, true).onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertFalse(loader.isPaused());
    }
}
