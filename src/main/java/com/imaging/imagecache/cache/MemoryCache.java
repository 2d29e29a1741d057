package com.imaging.imagecache.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory level: least recently used bitmaps are dropped once the cached bitmaps take more
 * than an eighth of the memory the system grants the app.
 */
public final class MemoryCache implements Cache {
    private final LruCache<String, Bitmap> bitmaps;

    public MemoryCache(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A memory class of 64 (MB) gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes. The int product
        // stays in range while the class is below 2048.
        int maxBytes = activityManager.getMemoryClass() * 1024 * 1024 / 8;
        bitmaps = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in bytes, the same unit as maxBytes.
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public boolean contains(String key) {
        // LruCache.get counts as a use, so this check also marks the entry as most recently used.
        return bitmaps.get(key) != null;
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    @Override
    public Bitmap get(String key) {
        return bitmaps.get(key);
    }
}
