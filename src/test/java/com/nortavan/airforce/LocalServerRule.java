package com.nortavan.airforce;

import static org.junit.Assert.fail;

import android.content.Context;

import com.nortavan.pzsharedlibrary.common.gcm.GcmManager;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;
import com.nortavan.pzsharedlibrary.common.imaging.DialogImageManager;
import com.nortavan.pzsharedlibrary.common.imaging.ImageLoader;
import com.nortavan.pzsharedlibrary.common.imaging.InfoManager;
import com.nortavan.pzsharedlibrary.common.imaging.UpdateManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.LocalServer;

/**
 * For the tests of the server-backed jobs (J17-J20): starts the server stand-in (stubs/server) on
 * a free local port with a data file and image folder the test fills, points the app's setting
 * "server_url" at it, and clears the singletons the app and the library keep between tests in one
 * process, so each test sets them up against its own server.
 */
public class LocalServerRule extends ExternalResource
{
    private final TemporaryFolder folder = new TemporaryFolder();
    public LocalServer server;
    public File dataFile;
    public File imageDir;

    @Override
    protected void before() throws Throwable
    {
        folder.create();
        dataFile = folder.newFile("data.json");
        imageDir = folder.newFolder("images");
        server = new LocalServer(0, dataFile, imageDir).start();
        for (Class<?> c : new Class<?>[]{AppDatabase.class, ImageLoader.class, DialogImageManager.class, UpdateManager.class, InfoManager.class, GcmManager.class})
        {
            clear(c, "instance");
        }
        clear(GcmManager.class, "receiverRegistered");
        clear(GcmManager.class, "callback");
        clear(com.google.firebase.FirebaseApp.class, "defaultApp");
        clear(com.squareup.picasso.Picasso.class, "singleton");
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getBaseUrl()).commit();
    }

    @Override
    protected void after()
    {
        server.stop();
        folder.delete();
    }

    public void writeData(String json) throws Exception
    {
        Files.write(dataFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void clear(Class<?> c, String name)
    {
        try
        {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (network replies and AsyncTask results are
     * posted to it), failing after 20 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
