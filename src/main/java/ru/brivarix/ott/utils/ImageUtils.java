/*
 * Loads bitmaps into ImageViews on background tasks, using an optional memory and stored cache and
 * leaving decoding to subclasses. loadImage serves cache hits at once, and otherwise puts a
 * LoadingDrawable on the view that points to a new BitmapLoadTask, so a view can be traced back to
 * its current task. The task looks in the stored cache, then decodes a file or a resource, caches
 * the result and shows it only if the view still points to that task. LifecycleTask runs the
 * cache's pause, open, resume and close calls off the main thread, chosen by a code from 0 to 3.
 */
package ru.brivarix.ott.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ImageUtils {
  private ImageCache cache;
  private ImageLoadListener listener;
  private Bitmap placeholder;
  private boolean transitionEnabled = true;
  private boolean halted = false;
  protected boolean closed = false;
  private final Object decodeLock = new Object();
  protected Resources resources;

  protected ImageUtils(Context c)
  {
    this.resources = c.getApplicationContext().getResources();
  }

  /**
   * Returns null when the view is null or is not currently showing a LoadingDrawable, which means
   * no load is pending for it.
   */
  private static BitmapLoadTask getLoadTask(ImageView view) {
    BitmapLoadTask bitmapLoadTask = null;
    if (view != null) {
      Drawable drawable = view.getDrawable();
      if ((drawable instanceof LoadingDrawable)) {
        bitmapLoadTask = ((LoadingDrawable)drawable).getTask();
      }
    }
    return bitmapLoadTask;
  }

  protected abstract Bitmap decodeFile(Object path);

  protected abstract Bitmap decodeResource(Object resource);

  public final void setTransitionEnabled(boolean enabled)
  {
   transitionEnabled = enabled;
  }

  protected void pause() {
    if (this.cache != null)
      this.cache.pause();
  }

  protected void resume() {
    if (this.cache != null)
      this.cache.resume();
  }

  protected void start() {
    if (this.cache != null)
      this.cache.open();
  }

  /**
   * The cache is dropped after closing, so start does nothing until initCache builds a new one.
   */
  protected void stop() {
    if (this.cache != null) {
      this.cache.close();
      this.cache = null;
    }
  }

  /**
   * Code 1 opens the new cache on a background thread.
   */
  public final void initCache(ImageCache.ImageCacheListener cacheListener) {
    this.cache = new ImageCache(cacheListener);
    new ImageUtils.LifecycleTask().execute(new Object[] {Integer.valueOf(1)});
  }

  public final void loadImage(Object url, ImageView imageView) {
    if (url == null) return;
    Bitmap bitmap = null;
    if (cache != null)
      bitmap = cache.getMemoryBitmap(String.valueOf(url));
    // A memory hit is shown at once and notifies the listener, without starting a task.
    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
      if (listener != null)
        listener.onImageSet(imageView);
      return;
    }

    // A running task for the same key is reused, any other one is cancelled
    boolean cancelPrevious = true;
    BitmapLoadTask bitmapLoadTask = ImageUtils.getLoadTask(imageView);
    if (bitmapLoadTask != null) {
      Object taskKey = bitmapLoadTask.key;
      if ((taskKey != null) && (taskKey.equals(url))) {
        cancelPrevious = false;
      } else {
        bitmapLoadTask.cancel(true);
      }
    }

    // The placeholder is shown while loading, and its drawable lets a later loadImage or the task
    // itself find this task from the view.
    if (cancelPrevious) {
      BitmapLoadTask newBitmapLoadTask = new BitmapLoadTask(imageView);
      imageView.setImageDrawable(new ImageUtils.LoadingDrawable(resources, placeholder, newBitmapLoadTask));
      // The url becomes objects[0] in doInBackground.
      newBitmapLoadTask.executeOnExecutor(AsyncTask.EXECUTOR, url);
    }
  }

  public final void setLoadListener(ImageLoadListener listener) {
    this.listener = listener;
  }

  public final void setPlaceholder(int resource) {
    this.placeholder = BitmapFactory.decodeResource(resources, resource);
  }

  final class BitmapLoadTask extends AsyncTask {
    private Object key;
    private ImageUtils owner;
    private final WeakReference<ImageView> viewRef;

    public BitmapLoadTask(ImageView view) {
      this.owner = ImageUtils.this;
      this.viewRef = new WeakReference(view);
    }

    private Bitmap loadBitmap(Object[] objects) {
      Bitmap bitmap = null;
      ImageCache cache = owner.cache;

      // The key is only set here, on the background thread, so loadImage can match it against a
      // new url only after the task has started running.
      key = objects[0];
      String key = String.valueOf(this.key);
      synchronized (owner.decodeLock) {
      }
      // Paths on external storage are decoded as files, anything else as a resource
      File externalStorageDirectory = Environment.getExternalStorageDirectory();
      if ((externalStorageDirectory != null) && (key.startsWith(externalStorageDirectory.toString()))) {
        if ((!isCancelled()) && (getBoundView() != null)) {
          bitmap = owner.decodeFile(objects[0]);
        }
      } else {
        // For anything that is not an external storage path, the stored cache is checked before
        // decoding, and each step is skipped once the task is cancelled or its view is bound to
        // another load.
        if ((cache != null) && (!isCancelled()) && (getBoundView() != null)) {
          bitmap = cache.getStoredBitmap(key);
        }

        if ((bitmap == null) && (!isCancelled()) && (getBoundView() != null)) {
          bitmap = owner.decodeResource(objects[0]);
        }
      }

      // File decodes are cached as well, under the string form of the key.
      if ((bitmap != null) && (cache != null)) {
        cache.addBitmap(key, bitmap);
      }

      return bitmap;
    }

    /**
     * Returns null when the view is gone or its drawable now points to a different task, so a
     * reused view never receives a bitmap from an older request.
     */
    private ImageView getBoundView() {
      ImageView imageView = this.viewRef.get();
      if (this != ImageUtils.getLoadTask(imageView)) {
        imageView = null;
      }
      return imageView;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
      return loadBitmap(objects);
    }

    @Override
    protected final void onPostExecute(Object object) {
      Bitmap bitmap = (Bitmap)object;
      // A cancelled task's result is discarded even if decoding finished.
      if (isCancelled()) {
        bitmap = null;
      }
      ImageView view = getBoundView();
      if ((bitmap == null) || (view == null)) {
        return;
      }

      // The new image fades in from transparent over 200 ms, with the placeholder set as the
      // background so it stays visible underneath during the fade.
      if (owner.transitionEnabled) {
        TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(android.graphics.Color.TRANSPARENT), new BitmapDrawable(resources, bitmap)});
        view.setBackgroundDrawable(new BitmapDrawable(resources, placeholder));
        view.setImageDrawable(drawable);
        drawable.startTransition(200);
      } else {
        view.setImageBitmap(bitmap);
      }

      if (listener != null) {
        listener.onImageSet(view);
      }
    }

    @Override
    protected final void onCancelled(Object object) {
      super.onCancelled((Bitmap)object);
      // Wakes any thread waiting on the shared decode lock.
      synchronized (owner.decodeLock) {
        owner.decodeLock.notifyAll();
      }
    }
  }

  public final class LifecycleTask extends AsyncTask {
    private ImageUtils owner;

    protected LifecycleTask() {
      this.owner = ImageUtils.this;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
      // Codes: 0 pause, 1 open, 2 resume, 3 close and drop the cache, and any other value does
      // nothing.
      switch ((Integer)objects[0]) {
        case 0:
          owner.pause();
          break;
        case 1:
          owner.start();
          break;
        case 2:
          owner.resume();
          break;
        case 3:
          owner.stop();
      }

      return null;
    }
  }

  public abstract interface ImageLoadListener
  {
    public abstract void onImageSet(ImageView view);
  }

  static final class LoadingDrawable extends BitmapDrawable {
    /**
     * A weak reference, so the drawable on a view does not keep a finished task alive.
     */
    private final WeakReference<ImageUtils.BitmapLoadTask> taskRef;

    public LoadingDrawable(Resources res, Bitmap b, ImageUtils.BitmapLoadTask task) {
      super(res, b);
      this.taskRef = new WeakReference(task);
    }

    public final ImageUtils.BitmapLoadTask getTask() {
      return this.taskRef.get();
    }
  }
}
