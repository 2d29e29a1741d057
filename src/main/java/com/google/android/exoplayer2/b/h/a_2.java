package com.google.android.exoplayer2.b.h;

import com.arellomobile.mvp.MvpView;

/**
 * View of the player screen that reports playback request errors.
 */
public interface a_2 extends MvpView {
    /**
     * The server answered the request with an internal error.
     */
    void b();

    /**
     * The server could not be reached.
     */
    void c();
}
