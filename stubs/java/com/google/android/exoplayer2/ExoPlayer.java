// Stand-in for ExoPlayer 2's ExoPlayer interface: its playback states and its EventListener.
package com.google.android.exoplayer2;

public interface ExoPlayer {

    /** No media is prepared. */
    int STATE_IDLE = 1;
    /** Media is prepared but cannot play yet (after prepare or seek). */
    int STATE_BUFFERING = 2;
    /** Playback can start or go on at the current position. */
    int STATE_READY = 3;
    /** The position reached the end of the media. */
    int STATE_ENDED = 4;

    /**
     * Player events. The stand-in player calls onPlayerStateChanged on the main thread each time
     * playWhenReady or the playback state changes. It loads no timeline or tracks, reports no
     * loading and meets no error, so it never calls the other four.
     */
    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void a();

        void b();

        void c();

        void d();
    }
}
