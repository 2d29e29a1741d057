package com.b.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.imaging.imagecache.cache.Cache;
import com.imaging.imagecache.cache.DiskCache;
import com.imaging.imagecache.cache.MemoryCache;

public final class ImageCache {
    /**
     * Guards diskCache and initializing. memoryCache is used without it.
     */
    private final Object  lock = new Object();
    private       Cache   memoryCache;
    private       Cache   diskCache;
    private       boolean initializing;

    public ImageCache(Context context, Bitmap.CompressFormat compressFormat) {
        initializing = true;
        memoryCache = new MemoryCache(context);
        // The disk cache is built on a background task. Until then, disk puts and clearEntry do
        // nothing, while getFromDisk waits.
        new DiskCacheInitTask(context).execute(new Bitmap.CompressFormat[]{compressFormat});
    }

    /**
     * Cache the specified key and bitmap in the memory cache.
     */
    public final void putInMemory(final String key, final Bitmap bitmap) {
        // An existing key is never overwritten.
        if (memoryCache != null && !memoryCache.contains(key)) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * @param key cache key of an image.
     * @return The reference of the decoded bitmap in memory cache, null if there is no cache for
     * the given key.
     */
    public final Bitmap getFromMemory(final String key) {
        return (memoryCache != null)
               ? memoryCache.get(key)
               : null;
    }

    /**
     * Cache the specified key and bitmap in the file cache.
     */
    public final void putToDisk(final String key, final Bitmap bitmap) {
        synchronized (lock) {
            if (diskCache != null && !diskCache.contains(key)) {
                diskCache.put(key, bitmap);
            }
        }
    }

    /**
     * Blocks until the file cache has been initialized.
     *
     * @param key cache key of an image.
     * @return The reference of the decoded bitmap in file cache, null if there is no file cache for
     * the given key.
     */
    public final Bitmap getFromDisk(final String key) {
        synchronized (lock) {
            // Loops against spurious wakeups. An interrupt is swallowed and waiting resumes.
            while (initializing) {
                try {
                    lock.wait();
                }
                catch (InterruptedException e) {}
            }

            return (diskCache != null)
                   ? diskCache.get(key)
                   : null;
        }
    }

    public final void clearEntry(final ImageLoader.Size size) {
        synchronized (lock) {
            if (diskCache != null) {
                ((DiskCache) diskCache).clearEntry(size);
            }
        }
    }

    final class DiskCacheInitTask extends AsyncTask {
        private Context context;

        public DiskCacheInitTask(Context c) {
            context = c;
        }

        private Void initDiskCache(Bitmap.CompressFormat... compressFormat) {
            synchronized (lock) {
                // Only the first format is used. An empty array throws here.
                diskCache = new DiskCache(context, compressFormat[0]);
                initializing = false;
                // Wakes every getFromDisk caller waiting on the lock.
                lock.notifyAll();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // execute passes the CompressFormat[] itself as the varargs array, so this cast
            // matches its runtime type.
            return initDiskCache((Bitmap.CompressFormat[]) params);
        }
    }
}
