package com.imaging.imagecache.cache;

import android.graphics.Bitmap;

/**
 * One level of a bitmap cache, keyed by the image's URL.
 */
public interface Cache {
    boolean contains(String key);

    /**
     * Storing under a key that is already cached puts the new bitmap in place of the old.
     */
    void put(String key, Bitmap bitmap);

    /**
     * @return the cached bitmap, or null when the key is not cached.
     */
    Bitmap get(String key);
}
