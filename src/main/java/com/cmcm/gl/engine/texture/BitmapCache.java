/*
 * Maps each bitmap to one shared holder, reusing a live holder for a bitmap already seen and
 * otherwise creating and registering a new one. Both the bitmap keys and the holder references are
 * weak.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class BitmapCache {
    private static WeakHashMap<Bitmap, WeakReference<BitmapHolder>> cache;
    static { initCache(); }

    public static void initCache() {
        // The class's static block runs this first, so obtain and put always find the map.
        cache = new WeakHashMap<Bitmap, WeakReference<BitmapHolder>>();
    }

    public static BitmapHolder obtain(Bitmap bitmap) {
        WeakReference<BitmapHolder> ref = cache.get(bitmap);
        BitmapHolder holder = null;
        if (ref != null) {
            holder = ref.get();
        }

        // Null when there was no entry or its holder was collected; either way a fresh holder
        // replaces the entry.
        if (holder == null) {
            holder = new BitmapHolder(bitmap);
            put(bitmap, holder);
        } else {
            holder.setBitmap(bitmap);
        }
        return holder;
    }

    public static void put(Bitmap bitmap, BitmapHolder holder) {
        cache.put(bitmap, new WeakReference<BitmapHolder>(holder));
    }
}
