package ru.brivarix.ott.megogo.presenter;

import java.io.IOException;

import rx.functions.Action1;

/**
 * Error callback for SeasonsPresenter. It shows a connection error for a network failure and a
 * server error for any other.
 */
final class SeasonsErrorCallback implements Action1 {
    private final SeasonsPresenter presenter;
    private SeasonsErrorCallback(SeasonsPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(SeasonsPresenter presenter) {
        return new SeasonsErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        if ((throwable) instanceof IOException) {
            presenter.getViewState().showNoInternetConnection();
        } else {
            presenter.getViewState().showInternalServerError();
        }
    }
}
