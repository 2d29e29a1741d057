// Stand-in for ExoPlayer 2's SimpleExoPlayer: a renderer, so it decodes nothing; it moves through the
// playback states (buffering, ready, ended) on prepare, playWhenReady and seek, keeps the position
// (which runs on the clock while ready and playing) and the source's duration, and reports each
// change to its listeners through a Handler on the main Looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.g;

import java.util.concurrent.CopyOnWriteArrayList;

public final class m implements d {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<d.a_2> listeners = new CopyOnWriteArrayList<>();
    private g source;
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

    m() {
    }

    /** addListener */
    public void a(d.a_2 listener) {
        listeners.add(listener);
    }

    /** prepare(source): from the start, with a fresh state. */
    public void a(g mediaSource) {
        a(mediaSource, true, true);
    }

    /** prepare(source, resetPosition, resetState): buffers, then is ready on the next main-loop turn. */
    public void a(g mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            window = 0;
            basePosition = 0;
        }
        source = mediaSource;
        setState(STATE_BUFFERING);
        handler.post(becomeReady);
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        basePosition = i();
        baseTime = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        report();
        scheduleEnd();
    }

    /** seekTo(position) in the current window. */
    public void a(long positionMs) {
        a(window, positionMs);
    }

    /** seekTo(window, position): the player buffers again, or ends when the position is the end. */
    public void a(int windowIndex, long positionMs) {
        window = windowIndex;
        long duration = h();
        basePosition = Math.max(0, positionMs);
        if (duration != g.TIME_UNSET)
            basePosition = Math.min(basePosition, duration);
        baseTime = SystemClock.uptimeMillis();
        if (state == STATE_IDLE)
            return;
        handler.removeCallbacks(becomeReady);
        if (duration != g.TIME_UNSET && basePosition >= duration) {
            setState(STATE_ENDED);
        } else {
            setState(STATE_BUFFERING);
            handler.post(becomeReady);
        }
    }

    /** setVolume: kept; there is no sound to apply it to. */
    public void a(float volume) {
        this.volume = volume;
    }

    /** release: stops, drops the source and the listeners; nothing is reported. */
    public void c() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        basePosition = i();
        source = null;
        state = STATE_IDLE;
    }

    /** getCurrentWindowIndex */
    public int g() {
        return window;
    }

    /** getDuration in ms, or TIME_UNSET when it is not known. */
    public long h() {
        return source == null ? g.TIME_UNSET : source.getDurationMs();
    }

    /** getCurrentPosition in ms. */
    public long i() {
        long position = basePosition;
        if (state == STATE_READY && playWhenReady)
            position += SystemClock.uptimeMillis() - baseTime;
        long duration = h();
        return duration == g.TIME_UNSET ? position : Math.min(position, duration);
    }

    private void setState(int newState) {
        basePosition = i();
        baseTime = SystemClock.uptimeMillis();
        if (newState == STATE_ENDED && h() != g.TIME_UNSET)
            basePosition = h();
        state = newState;
        report();
        scheduleEnd();
    }

    // The end comes when a known duration is played through.
    private void scheduleEnd() {
        handler.removeCallbacks(reachEnd);
        long duration = h();
        if (state == STATE_READY && playWhenReady && duration != g.TIME_UNSET)
            handler.postDelayed(reachEnd, Math.max(0, duration - i()));
    }

    private void report() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (d.a_2 listener : listeners)
                    listener.a(reportedPlayWhenReady, reportedState);
            }
        });
    }
}
