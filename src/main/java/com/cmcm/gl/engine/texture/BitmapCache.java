package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class BitmapCache {
    /**
     * Keys and holders are both weak, so a holder can be collected while its bitmap lives on.
     */
    private static WeakHashMap<Bitmap, WeakReference<BitmapHolder>> cache;
    static { initCache(); }

    public static void initCache() {
        // The class's static block runs this first, so obtain and put always find the map.
        cache = new WeakHashMap<Bitmap, WeakReference<BitmapHolder>>();
    }

    public static BitmapHolder obtain(Bitmap bitmap) {
        WeakReference<BitmapHolder> ref = cache.get(bitmap);
        BitmapHolder source = null;
        if (ref != null) {
            source = ref.get();
        }

        if (source == null) {
            source = new BitmapHolder(bitmap);
            put(bitmap, source);
        } else {
            // A cached holder is reused and given the bitmap again.
            source.setBitmap(bitmap);
        }
        return source;
    }

    public static void put(Bitmap bitmap, BitmapHolder source) {
        cache.put(bitmap, new WeakReference<BitmapHolder>(source));
    }
}
