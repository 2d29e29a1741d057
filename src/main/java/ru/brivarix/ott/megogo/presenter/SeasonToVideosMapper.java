/*
 * Function for the flatMap in VideoDetailsPresenter.loadSeasonVideos that turns each season into
 * the episodes request for that season's id.
 */
package ru.brivarix.ott.megogo.presenter;

import ru.brivarix.ott.model.megogo.MegogoSeason;

import rx.functions.Func1;

final class SeasonToVideosMapper implements Func1 {
    private final VideoDetailsPresenter presenter;
    private SeasonToVideosMapper(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Func1 create(VideoDetailsPresenter presenter) {
        return new SeasonToVideosMapper(presenter);
    }

    @Override
    public final Object call(Object season) {
        // Reads videosRepository at call time; an item that is not a MegogoSeason throws
        // ClassCastException.
        return presenter.videosRepository.getEpisodes(((MegogoSeason) season).id);
    }
}
