// Stand-in for ExoPlayer 2's SimpleExoPlayer: it has no renderers, so it decodes nothing; it moves through the
// playback states (buffering, ready, ended) on prepare, playWhenReady and seek, keeps the position
// (which runs on the clock while ready and playing) and the source's duration, and reports each
// change to its listeners through a Handler on the main Looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SimpleExoPlayer implements ExoPlayer {

    /**
     * Events always come through the main Looper in this stub; ExoPlayer uses the Looper of the
     * thread that made the player, when it has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int window;
    private long basePosition;
    private long baseTime;
    private float volume = 1.0f;

    private final Runnable becomeReady = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_BUFFERING)
                setState(STATE_READY);
        }
    };

    private final Runnable reachEnd = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Prepares from the start, with a fresh state. */
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /** Buffers, then is ready on the next main-loop turn. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            window = 0;
            basePosition = 0;
        }
        source = mediaSource;
        setState(STATE_BUFFERING);
        // Becomes ready without loading any media, unlike ExoPlayer, which waits until enough is
        // buffered.
        handler.post(becomeReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        report();
        scheduleEnd();
    }

    /** Seeks in the current window. */
    public void seekTo(long positionMs) {
        seekTo(window, positionMs);
    }

    /** The player buffers again, or ends when the position is the end. */
    public void seekTo(int windowIndex, long positionMs) {
        window = windowIndex;
        long duration = getDuration();
        basePosition = Math.max(0, positionMs);
        if (duration != MediaSource.TIME_UNSET)
            basePosition = Math.min(basePosition, duration);
        baseTime = SystemClock.uptimeMillis();
        if (state == STATE_IDLE)
            return;
        handler.removeCallbacks(becomeReady);
        if (duration != MediaSource.TIME_UNSET && basePosition >= duration) {
            setState(STATE_ENDED);
        } else {
            setState(STATE_BUFFERING);
            handler.post(becomeReady);
        }
    }

    /** Kept; there is no sound to apply it to. */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Stops, drops the source and the listeners; nothing is reported. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        basePosition = getCurrentPosition();
        source = null;
        state = STATE_IDLE;
    }

    public int getCurrentWindowIndex() {
        return window;
    }

    /** In ms, or TIME_UNSET when it is not known. */
    public long getDuration() {
        return source == null ? MediaSource.TIME_UNSET : source.getDurationMs();
    }

    /** In ms. */
    public long getCurrentPosition() {
        long position = basePosition;
        if (state == STATE_READY && playWhenReady)
            position += SystemClock.uptimeMillis() - baseTime;
        long duration = getDuration();
        return duration == MediaSource.TIME_UNSET ? position : Math.min(position, duration);
    }

    private void setState(int newState) {
        basePosition = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
        if (newState == STATE_ENDED && getDuration() != MediaSource.TIME_UNSET)
            basePosition = getDuration();
        state = newState;
        report();
        scheduleEnd();
    }

    // The end comes when a known duration is played through.
    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        long duration = getDuration();
        if (state == STATE_READY && playWhenReady && duration != MediaSource.TIME_UNSET)
            handler.postDelayed(reachEnd, Math.max(0, duration - getCurrentPosition()));
    }

    private void report() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners)
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
            }
        });
    }
}
