package ru.brivarix.ott.megogo.presenter;

import java.io.IOException;

import rx.functions.Action1;

/**
 * Error callback for StreamPresenter. It shows a connection error for a network failure and a
 * server error for any other.
 */
final class StreamPresenterErrorCallback implements Action1 {
    private final StreamPresenter presenter;
    private StreamPresenterErrorCallback(StreamPresenter streamPresenter) {
        presenter = streamPresenter;
    }

    public static Action1 create(StreamPresenter presenter) {
        return new StreamPresenterErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        if (throwable instanceof IOException)
            presenter.getViewState().showNoInternetConnection();
        else
            presenter.getViewState().showInternalServerError();
    }
}
