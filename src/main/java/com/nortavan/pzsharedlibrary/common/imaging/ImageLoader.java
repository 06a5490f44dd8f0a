package com.nortavan.pzsharedlibrary.common.imaging;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Call this first in the onCreate method of an Activity:
 * ImageLoader.init(getApplicationContext()); (This way the class can always (if open at the time of application) be referred by ImageLoader.getInstance() )
 * <p/>
 * ImageLoader.getInstance().loadImage(getApplicationContext(), dashboardItems.getImageView(), stringDirectory, stringSection, imageHash, imageUrl, "today", dashboardItems.getPlaceHolderId(), ImageLoader.REQUEST_ID_A, new ImageLoader.ImageDownloadedListener() {
 *
 * @Override public void onImageDownloaded(String path, ImageView imageView, Integer requestId) {
 * //do something with the path view or requestId
 * }
 * });
 * <p/>
 * You can call this method for each item you want to load and a separate callback is generated with the relevant ImageView and file path
 * <p/>
 * PLEASE REMEMBER TO CREATE YOUR OWN REQUEST_ID_A for your dashboards and other implementations (otherwise it will reuse REQUEST_ID_A or numbers....
 */

public class ImageLoader {
    /**
     * Shared instance; null until init is called, and getInstance returns it as is.
     */
    private static final String TAG = "d";
    private static ImageLoader instance;
    private Object context;
    private boolean paused;

    /**
     * Request ids key the url, listener and task maps, so each visible item needs its own id.
     * Reusing an id replaces the earlier url, listener and task.
     */
    public static final Integer REQUEST_ID_A = 9901;
    public static final Integer REQUEST_ID_B = 9902;
    public static final Integer REQUEST_ID_C = 9903;
    public static final Integer REQUEST_ID_D = 994;
    public static final Integer REQUEST_ID_E = 9905;
    public static final Integer REQUEST_ID_F = 9906;
    public static final Integer REQUEST_ID_G = 9907;
    public static final Integer REQUEST_ID_H = 9908;

    private Map<Integer, String> urlsByRequest = new HashMap<>();
    private Map<Integer, ImageDownloadedListener> listenersByRequest = new HashMap<>();
    // Tasks remove themselves from their worker threads while the main thread adds and iterates.
    private ConcurrentMap<Integer, ImageDownloadTask> tasksByRequest = new ConcurrentHashMap<>();
    /**
     * Cache dates per preferences name. downloadImage looks them up by section, so the name passed
     * to openPreferences must equal the section for a cached date to be found.
     */
    private Map<String, Map> cachedValues = new HashMap<>();
    private Map<String, SharedPreferences> preferencesByName = new HashMap<>();

    public ImageLoader(Context ctx) {
        context = ctx;
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Only the first call has an effect; later calls keep the first Context.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new ImageLoader(ctx);
        }
    }

    /**
     * Loads an image, based on the file name or creates a new file based on the directory and section name provided
     *
     * @param ctx         Context to retain the use for the executed callback
     * @param view        Reference to the original imageView, passed on with the downloadimagetask
     * @param directory   Name of the root directory
     * @param section     Name of the sub directory
     * @param fileName    name of the file to save or filename to check the status cache for
     * @param imageUrl    source path where original filename can be loaded if needed
     * @param imageExpiry value stored in the cache for the file after it has been saved
     * @param placeHolder temporary placeholder image to set before trying to load the image
     * @param requestId   random id to secure setting the correct imageview to the right id
     * @param listener    callback that receives the stored file path
     */
    public void loadImage(final Context ctx, ImageView view, String directory, String section, String fileName, String imageUrl, String imageExpiry, Integer placeHolder, Integer requestId, ImageDownloadedListener listener) {
        this.urlsByRequest.put(requestId, imageUrl);
        this.listenersByRequest.put(requestId, listener);

        ImageDownloadTask task = new ImageDownloadTask(ctx, view, directory, section, fileName, imageUrl, imageExpiry, placeHolder, requestId);
        task.setListener(listener);

        tasksByRequest.put(requestId, task);
    }


    /**
     * Fool thing to make sure most tasks are already existing, being ran if the scroll status is not active (that's handled by the listeners)
     *
     * @param requestId id to check against the current hash of already checked/running tasks
     */
    public void executeRequest(Integer requestId) {
        // While paused, requests are skipped, not queued. They only start on a later
        // executeRequest call.
        if (isPaused()) {
            return;
        }
        if (tasksByRequest.size() <= 0) {
            return;
        }
        if (tasksByRequest.get(requestId) != null && urlsByRequest != null && urlsByRequest.get(requestId) != null) {
            String url = urlsByRequest.get(requestId);
            ImageDownloadTask task = tasksByRequest.get(requestId);
            if (task != null && !task.isFinished()) {
                // An AsyncTask runs only once; executing a started task throws
                // IllegalStateException, which is logged here.
                try {
                    task.execute(new String[]{url});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Seeds the cache from the file only the first time a name is opened. Later calls keep the
     * existing cached map but still register the preferences object.
     */
    public synchronized void openPreferences(String name) {
        SharedPreferences pref = ((Context) context).getSharedPreferences(name, Context.MODE_PRIVATE);
        if (pref != null) {
            preferencesByName.put(name, pref);
            Map currentPref;
            if (cachedValues.get(name) == null) {
                currentPref = new HashMap();
                if (pref.getAll().size() > 0) {
                    currentPref = pref.getAll();
                }
                cachedValues.put(name, currentPref);
            }
        }
    }

    public void setPaused(boolean val) {
        paused = val;
    }

    public boolean isPaused() {
        return paused;
    }

    public void cancelRunningTasks() {
        if (tasksByRequest.size() <= 0) {
            return;
        }
        try {
            for (Integer id : tasksByRequest.keySet()) {
                // Tasks are only cancelled while paused; when not paused the loop cancels nothing.
                if (!isPaused()) {
                    continue;
                }
                ImageDownloadTask task = tasksByRequest.get(id);
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    // cancel(true) interrupts the worker thread. That surfaces in downloadImage as
                    // the InterruptedIOException it catches.
                    task.cancel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the task is dropped; the url and listener stored for the id stay.
     */
    public void removeRequest(Integer requestId) {
        if (tasksByRequest.size() <= 0) {
            return;
        }
        if (tasksByRequest.get(requestId) != null) {
            tasksByRequest.remove(requestId);
        }
    }

    /**
     * Writes the date to both the in-memory cache and the preferences file. Nothing is written
     * unless openPreferences was called for this key.
     */
    private synchronized void storeValue(String key, String fileName, String value) {
        Map prefs = new HashMap();
        if (cachedValues != null && cachedValues.get(key) != null) {
            prefs = cachedValues.get(key);
        }
        SharedPreferences pref = preferencesByName.get(key);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            prefs.put(fileName, value);

            cachedValues.put(key, prefs);

            editor.putString(fileName, value);
            // commit writes synchronously and runs on the task's worker thread.
            editor.commit();
        }
    }

    /**
     * One-shot load for one request. The result is a file path, the raw url when storage
     * permission is missing, or null.
     */
    private class ImageDownloadTask extends AsyncTask {

        private String imageUrl;
        private String expiry;
        private String directory;
        private String section;
        private String fileName;
        private ImageView view;
        private Context context;
        private ImageDownloadedListener listener;
        private Integer placeholderRes;
        private Integer requestId;

        public ImageDownloadTask(Context ctx, ImageView imageView, String dir, String subDir, String name, String image, String exp, Integer placeHolder, Integer id) {
            context = ctx;
            view = imageView;
            directory = dir;
            section = subDir;
            fileName = name;
            imageUrl = image;
            expiry = exp;
            placeholderRes = placeHolder;
            requestId = id;
        }


        public String downloadImage(String... imageUrls) {
            if (isCancelled()) {
                tasksByRequest.remove(requestId, this);
                return null;
            }
            // Exactly one url is expected; executeRequest always passes one.
            if (imageUrls.length > 1) {
                tasksByRequest.remove(requestId, this);
                Log.d(getClass().getSimpleName(), "Doesn't support multiple urls yet, please make sure execute got one image url");
                return null;
            }

            String value = imageUrls[0];

            String cacheDate = null;
            synchronized (ImageLoader.this) {
                if (cachedValues.get(section) != null && cachedValues.get(section).get(fileName) != null) {
                    cacheDate = (String) cachedValues.get(section).get(fileName);
                }
            }
            Boolean download = true;
            // A cached date equal to the requested expiry counts as current, so it downloads only
            // if the file is gone. A cached "today" skips the download without checking the file.
            if (cacheDate != null && cacheDate.equalsIgnoreCase(expiry)) {
                String filePath = directory + section + "/" + fileName;
                File storedFile = new File(Environment.getExternalStorageDirectory(), filePath);
                download = !storedFile.exists();
            } else if (cacheDate != null && cacheDate.equalsIgnoreCase("today")) {
                download = false;
            }

            // Without write permission nothing is read from or written to external storage.
            boolean canUseExternalStorage = CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE); // Permission check

            Bitmap image = null;
            String returnPath = null;
            if (!isCancelled() && download && canUseExternalStorage) {
                boolean failure = false;
                try {
                    // RGB_565 uses 2 bytes per pixel instead of 4. A 1000x1000 image takes about 2
                    // MB instead of 4 MB. get() blocks, so it must stay off the main thread.
                    image = Picasso.get().load(value).config(Bitmap.Config.RGB_565).get(); // Load into memory
                } catch (InterruptedIOException e) {
                    Log.d(TAG, "Interrupted all that stuff");
                    failure = true;
                } catch (OutOfMemoryError err) {
                    Log.d(TAG, "OOM error occured");
                    failure = true;
                } catch (Exception e) {
                    Log.d(TAG, "Strange exception");
                    failure = true;
                }

                if (!failure && image != null) {
                    try {
                        CommonUtils.saveBitmap(image, directory, section, fileName);
                        // A null expiry is stored as "today", which later loads treat as fresh
                        // without checking the file.
                        String cacheValue = (expiry != null ? expiry : "today");
                        storeValue(section, fileName, cacheValue);
                        // The path is only returned if saveBitmap actually produced the file.
                        File storedFile = new File(Environment.getExternalStorageDirectory(), directory + section + "/" + fileName);
                        if (storedFile.exists()) {
                            returnPath = storedFile.getPath();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (!isCancelled() && canUseExternalStorage) {
                try {
                    File storedFile = new File(Environment.getExternalStorageDirectory(), directory + section + "/" + fileName);
                    if (storedFile.exists()) {
                        returnPath = storedFile.getPath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!isCancelled()) {
                // Without storage permission the original url is handed back
                returnPath = value;
            }
            // The task is removed whatever the outcome, so executeRequest does nothing for this id
            // until loadImage registers it again. A newer task loadImage registered meanwhile stays.
            tasksByRequest.remove(requestId, this);
            return returnPath;
        }

        public void setListener(ImageDownloadedListener value) {
            listener = value;
        }


        /**
         * Passes the resulting path to the listener, unless the task was cancelled
         *
         * @param value
         */
        public void deliverResult(String value) {
            // A null result (cancelled, failed or missing file) never reaches the listener.
            if (!isCancelled() && listener != null && value != null) {
                listener.onImageDownloaded(value, view, requestId);
            }
        }

        public boolean isFinished() {
            return getStatus() == Status.FINISHED || isCancelled();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // execute is always called with a String array, so this cast holds.
            return downloadImage((String[]) objects);
        }

        @Override
        public void onPostExecute(Object value) {
            deliverResult((String) value);
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the background load, so the placeholder shows right
            // away.
            if (view != null && placeholderRes != null) {
                view.setImageResource(placeholderRes);
            }
        }
    }

    public interface ImageDownloadedListener {
        /**
         * Use this method to set your retrieved image to the ImageView that is returned in the props
         *
         * @param filename    The file path to load the image from
         * @param view        returning the original imageview object for possible checks
         * @param downloadId  returning the original requestId, random Integer
         */
        void onImageDownloaded(String filename, ImageView view, Integer downloadId);
    }
}
