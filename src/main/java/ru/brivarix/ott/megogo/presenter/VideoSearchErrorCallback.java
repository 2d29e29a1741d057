package ru.brivarix.ott.megogo.presenter;

import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.functions.Action1;

/**
 * Error callback for search. It shows a server error for 400, 404 and 500 and a connection error
 * for an unknown host.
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
        // Other HTTP codes and other throwables are dropped without any view update.
        if (throwable instanceof HttpException)
            switch (((HttpException)throwable).code()) {
                case 400:
                case 404:
                case 500:
                    presenter.getViewState().showInternalServerError();
                    break;
                default:
            }
        else if (throwable instanceof UnknownHostException)
            presenter.getViewState().showNoInternetConnection();
    }
}
