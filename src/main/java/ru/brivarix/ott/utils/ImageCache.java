package ru.brivarix.ott.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.imaging.imagecache.cache.DiskCache;
import com.imaging.imagecache.cache.MemoryCache;

import ru.brivarix.ott.BeelineApplication;

/**
 * The two-level cache of ImageUtils: bitmaps in memory and a stored copy (PNG) in the app's cache
 * directory. Both levels exist from open() until close(); before and after, nothing is cached.
 * While paused, readers of the stored copy wait for resume().
 */
public final class ImageCache {
  private final Object lock = new Object();
  /**
   * Volatile, and each method copies the field once, so a close on another thread cannot null a
   * level in the middle of a call.
   */
  private volatile MemoryCache memory;
  private volatile DiskCache stored;
  private boolean paused;

  /**
   * The listener is not kept.
   */
  public ImageCache(ImageCacheListener listener) {
  }

  public Bitmap getMemoryBitmap(String key) {
    MemoryCache memory = this.memory;
    return memory != null ? memory.get(key) : null;
  }

  public Bitmap getStoredBitmap(String key) {
    synchronized (lock) {
      // A loop, so a reader woken while paused is set again goes back to waiting; an interrupt
      // returns null with the flag restored.
      while (paused) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return null;
        }
      }
    }
    // The read runs outside the lock, so pause and resume never wait on a stored read.
    DiskCache stored = this.stored;
    return stored != null ? stored.get(key) : null;
  }

  public void addBitmap(String key, Bitmap bitmap) {
    MemoryCache memory = this.memory;
    if (memory != null) {
      memory.put(key, bitmap);
    }
    DiskCache stored = this.stored;
    // Memory always takes the newest bitmap; the stored copy is written only once per key.
    if (stored != null && !stored.contains(key)) {
      stored.put(key, bitmap);
    }
  }

  public void pause() {
    synchronized (lock) {
      paused = true;
    }
  }

  public void resume() {
    synchronized (lock) {
      paused = false;
      lock.notifyAll();
    }
  }

  public void open() {
    Context context = BeelineApplication.getAppContext();
    memory = new MemoryCache(context);
    stored = new DiskCache(context, Bitmap.CompressFormat.PNG);
  }

  public void close() {
    memory = null;
    stored = null;
    // Also wakes readers waiting on a pause; they then find no stored level and get null.
    resume();
  }

  /**
   * Given to the cache when ImageUtils.initCache creates it; the cache calls nothing on it.
   */
  public interface ImageCacheListener {
  }
}
