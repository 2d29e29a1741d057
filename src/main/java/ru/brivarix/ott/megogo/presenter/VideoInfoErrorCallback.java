/*
 * Error callback for VideoDetailsPresenter.requestDetailsInfo; the throwable goes to handleError,
 * which shows no connection for an IOException and a server error otherwise.
 */
package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action1;

final class VideoInfoErrorCallback implements Action1 {
    private final VideoDetailsPresenter presenter;
    private VideoInfoErrorCallback(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Action1 create(VideoDetailsPresenter presenter) {
        return new VideoInfoErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        presenter.handleError((Throwable) throwable);
    }
}
