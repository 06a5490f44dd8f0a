/*
 * Loads typefaces from the app's assets and caches them by asset path, so each font file is read
 * at most once per process.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceLoader {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String name) {
        // Locking the cache makes the check-then-load step atomic, so concurrent first calls for
        // one name create only one Typeface.
        synchronized (cache) {
            if (! cache.containsKey(name)) {
                try {
                    AssetManager assets = context.getAssets();
                    Typeface typeface = Typeface.createFromAsset(assets, name);
                    cache.put(name, typeface);
                } catch (Exception e) {
                    Log.e("Typefaces",
                            "Could not get typeface '" + name + "' because "
                                    + e.getMessage());
                    // A failed load returns null without caching it, so the next call with that
                    // name tries again.
                    return null;
                }
            }
            return cache.get(name);
        }
    }


}
