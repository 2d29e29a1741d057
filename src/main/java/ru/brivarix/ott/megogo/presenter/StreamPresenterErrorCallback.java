package ru.brivarix.ott.megogo.presenter;

import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.functions.Action1;

/**
 * Error callback for StreamPresenter. It shows a server error for 400, 404 and 500 and a
 * connection error for an unknown host.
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
        // Any other code or throwable leaves the view unchanged.
        if (throwable instanceof HttpException)
            switch (((HttpException)throwable).code()) {
                case 400:
                case 404:
                case 500:
                    presenter.getViewState().showInternalServerError();
                    break;
            }
        else if (throwable instanceof UnknownHostException)
            presenter.getViewState().showNoInternetConnection();
    }
}
