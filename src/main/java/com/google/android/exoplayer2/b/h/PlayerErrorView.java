package com.google.android.exoplayer2.b.h;

import com.arellomobile.mvp.MvpView;

/**
 * View of the player screen that reports playback request errors.
 */
public interface PlayerErrorView extends MvpView {
    /**
     * The server answered the request with an internal error.
     */
    void showInternalServerError();

    /**
     * The server could not be reached.
     */
    void showNoInternetConnection();
}
