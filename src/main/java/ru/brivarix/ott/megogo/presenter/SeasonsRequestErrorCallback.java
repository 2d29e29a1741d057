/*
 * Error callback for VideoDetailsPresenter.requestSeasons; the throwable goes to handleError, so
 * an IOException shows no connection and anything else a server error.
 */
package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action1;

final class SeasonsRequestErrorCallback implements Action1 {
    private final VideoDetailsPresenter presenter;
    private SeasonsRequestErrorCallback(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Action1 create(VideoDetailsPresenter presenter) {
        return new SeasonsRequestErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        presenter.handleError((Throwable) throwable);
    }
}
