package com.b.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images named by URL into ImageViews. A bitmap is taken from memory, else from disk, else
 * fetched over HTTP and then kept on both levels (ImageCache). Pending requests are served newest
 * first (LinkedQueue). The bitmap is set into the request's view on the main thread, and then the
 * request's callback is told, also on the main thread. A request that a newer request for the same
 * view replaced is dropped without a callback.
 */
public final class ImageLoader {
    /**
     * Used for both the connect timeout and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private final ImageCache cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    /**
     * The latest request of each view.
     */
    private final Map<ImageView, ImageRequest> latest = new WeakHashMap<>();

    public ImageLoader(Context context, Bitmap.CompressFormat compressFormat) {
        cache = new ImageCache(context, compressFormat);
        // Two threads that may end after 30 idle seconds, because core timeout is allowed. Daemon
        // threads do not keep the process alive.
        executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "ImageLoader");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public void load(final ImageRequest request) {
        final ImageView view = request.viewRef.get();
        // Example: a laid-out 300x500 view gives Size(300, -1), meaning a shortest side of 300 and
        // no pixel limit.
        final Size size;
        if (view != null) {
            synchronized (latest) {
                // Registering before the cache lookup makes any older pending request for this
                // view count as replaced, even when this one is served from memory.
                latest.put(view, request);
            }
            // Decoded down toward the view's shorter side once the view is laid out; at full size
            // before that.
            size = view.getWidth() > 0 && view.getHeight() > 0
                   ? new Size(Math.min(view.getWidth(), view.getHeight()), -1)
                   : new Size(-1, -1);
        } else {
            size = new Size(-1, -1);
        }

        final String key = request.getUri().toString();
        final Bitmap cached = cache.getFromMemory(key);
        // A memory hit is delivered at once only on the main thread. From another thread it goes
        // through the executor, so delivery still happens on the main thread.
        if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
            deliver(request, cached);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task starts, because a newer request may have arrived while
                // this one waited in the queue.
                if (isReplaced(request)) {
                    return;
                }
                // A memory hit found off the main thread is reused here. Otherwise disk is tried,
                // then the network.
                Bitmap bitmap = cached != null ? cached : cache.getFromDisk(key);
                if (bitmap == null) {
                    bitmap = fetch(request.getUri(), size);
                    if (bitmap != null) {
                        // Only fetched bitmaps are written to disk. A disk hit is not written
                        // back, but every non-null result goes to memory.
                        cache.putToDisk(key, bitmap);
                    }
                }
                if (bitmap != null) {
                    cache.putInMemory(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, result);
                    }
                });
            }
        });
    }

    private boolean isReplaced(ImageRequest request) {
        ImageView view = request.viewRef.get();
        // A collected view has no entry to compare, so its request still loads and its callback
        // still runs.
        if (view == null) {
            return false;
        }
        synchronized (latest) {
            return latest.get(view) != request;
        }
    }

    /**
     * Runs on the main thread. A null bitmap means the load failed.
     */
    private void deliver(ImageRequest request, Bitmap bitmap) {
        // Checked again on the main thread, because a newer load for this view may have been
        // registered after the background check.
        if (isReplaced(request)) {
            return;
        }
        ImageView view = request.viewRef.get();
        if (view != null) {
            synchronized (latest) {
                // The entry is removed once its request is delivered, so the map holds only
                // requests still pending.
                latest.remove(view);
            }
        }
        if (bitmap != null) {
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
            if (request.callback != null) {
                request.callback.onLoaded(bitmap);
            }
        } else if (request.callback != null) {
            request.callback.onLoadFailed(request);
        }
    }

    /**
     * @return the decoded image, or null when the request fails, the server answers other than
     * 200 or the data is no image.
     */
    private static Bitmap fetch(Uri uri, Size size) {
        URLConnection connection = null;
        try {
            connection = new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Connections that are not HTTP skip the status check and are read directly.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapDecoder.decodeStream(in, size);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Pixel bounds; -1 means unbounded. BitmapDecoder reads the width as the shortest side wanted
     * and the height as the most pixels wanted.
     */
    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * One image to load: its URL, the view it goes into (held weakly; may be null) and the callback
     * (may be null).
     */
    public static final class ImageRequest {
        private final Uri uri;
        private final WeakReference<ImageView> viewRef;
        private final ImageLoadCallback callback;

        public ImageRequest(Uri uri, ImageView view, ImageLoadCallback callback) {
            this.uri = uri;
            this.viewRef = new WeakReference<>(view);
            this.callback = callback;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /**
     * Called on the main thread, after a loaded bitmap has been set into the view.
     */
    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);

        void onLoadFailed(ImageRequest request);
    }
}
