/*
 * Callbacks to show a video list or clear it, plus error callbacks.
 */
package ru.brivarix.ott.presenter.megogo2;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

public interface VideoListView extends ErrorView {
    void showVideoList(List<MegogoVideo> videos);
    void clearVideoList();
}
