package ru.brivarix.ott.megogo.presenter;

import java.io.IOException;

import rx.functions.Action1;

/**
 * Error callback for search. It shows a connection error for a network failure and a server error
 * for any other.
 */
final class VideoSearchErrorCallback implements Action1 {
    private final VideoSearchPresenter presenter;
    private VideoSearchErrorCallback(VideoSearchPresenter searchPresenter) {
        presenter = searchPresenter;
    }

    public static Action1 create(VideoSearchPresenter presenter) {
        return new VideoSearchErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        if (throwable instanceof IOException)
            presenter.getViewState().showNoInternetConnection();
        else
            presenter.getViewState().showInternalServerError();
    }
}
