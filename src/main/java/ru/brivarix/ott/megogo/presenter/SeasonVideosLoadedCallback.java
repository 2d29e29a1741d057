/*
 * Success callback for loadSeasonVideos: every list the flatMap emits goes straight to the view's
 * showEpisodes, one call per list, with no merging here.
 */
package ru.brivarix.ott.megogo.presenter;

import java.util.List;

import rx.functions.Action1;

final class SeasonVideosLoadedCallback implements Action1 {
    private final VideoDetailsPresenter presenter;
    private SeasonVideosLoadedCallback(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Action1 create(VideoDetailsPresenter presenter) {
        return new SeasonVideosLoadedCallback(presenter);
    }

    @Override
    public final void call(Object videos) {
        presenter.getViewState().showEpisodes((List) videos);
    }
}
