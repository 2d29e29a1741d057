package ru.brivarix.ott.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import rx.Observable;

/**
 * Runs doInBackground on a worker thread, then hands its result to onPostExecute on the main
 * thread, or to onCancelled if the task was cancelled meanwhile.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Daemon workers never keep the JVM from exiting while tasks are pending.
     */
    private static final ThreadFactory WORKERS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Runs tasks side by side.
     */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool(WORKERS);

    /**
     * Runs the tasks started with execute one at a time, in the order they were started.
     */
    private static final Executor SERIAL = Executors.newSingleThreadExecutor(WORKERS);

    /**
     * Volatile because cancel may run on any thread while the main thread reads the flag at
     * delivery.
     */
    private volatile boolean cancelled;
    private FutureTask<Result> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // A new future is made on every call, and cancel acts on the latest one.
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result;
                try {
                    // For a cancelled task get() throws and the callbacks receive null.
                    result = get();
                } catch (CancellationException | InterruptedException e) {
                    result = null;
                } catch (ExecutionException e) {
                    // A failure in doInBackground is rethrown on the thread running done(), so
                    // neither onPostExecute nor onCancelled is called.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                final Result value = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read at delivery, so a cancel after the work ended but
                        // before this runs still goes to onCancelled.
                        if (AsyncTask.this.isCancelled()) {
                            onCancelled(value);
                        } else {
                            onPostExecute(value);
                        }
                    }
                });
            }
        };
        executor.execute(future);
        return this;
    }

    /**
     * Marks the task cancelled; with mayInterruptIfRunning a running doInBackground is interrupted.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Cancelling before execute only sets the flag and returns true; a later execute still
        // runs the work, and its result goes to onCancelled.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Moves the work of an Observable off the main thread and delivers its results on the main
     * thread.
     */
    public static final class BackgroundScheduler {
        private BackgroundScheduler() {
        }

        @SuppressWarnings("unchecked")
        public static <T> Observable.Transformer<T, T> get() {
            // One shared transformer serves every element type, hence the unchecked cast.
            return (Observable.Transformer<T, T>) SchedulersTransformer.getInstance();
        }
    }
}
