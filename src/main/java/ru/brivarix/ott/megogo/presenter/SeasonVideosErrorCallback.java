/*
 * Error callback for the season episodes stream; it passes the throwable to
 * VideoDetailsPresenter.handleError, which picks the connection or server message.
 */
package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action1;

final class SeasonVideosErrorCallback implements Action1 {
    private final VideoDetailsPresenter presenter;
    private SeasonVideosErrorCallback(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Action1 create(VideoDetailsPresenter presenter) {
        return new SeasonVideosErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        presenter.handleError((Throwable) throwable);
    }
}
