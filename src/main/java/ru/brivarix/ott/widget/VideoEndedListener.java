/*
 * Callback that ExoPlayerManager invokes when the main player reaches its ended state.
 */
package ru.brivarix.ott.widget;

public interface VideoEndedListener {

    void onVideoEnded();
}
