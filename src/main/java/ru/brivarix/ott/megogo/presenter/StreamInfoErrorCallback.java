/*
 * Error callback for VideoDetailsPresenter.requestStreamInfo; it casts the value to Throwable and
 * lets handleError choose between the connection and server messages.
 */
package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action1;

final class StreamInfoErrorCallback implements Action1 {
    private final VideoDetailsPresenter presenter;
    private StreamInfoErrorCallback(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Action1 create(VideoDetailsPresenter presenter) {
        return new StreamInfoErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        presenter.handleError((Throwable) throwable);
    }
}
