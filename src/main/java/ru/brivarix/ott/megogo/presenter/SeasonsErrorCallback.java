package ru.brivarix.ott.megogo.presenter;

import java.io.IOException;

import rx.functions.Action1;

/**
 * Error callback for SeasonsPresenter. It shows a connection error for a network failure and a
 * server error for any other.
 */
final class SeasonsErrorCallback implements Action1 {
    private final SeasonsPresenter arg;
    private SeasonsErrorCallback(SeasonsPresenter arg) {
        this.arg = arg;
    }

    public static Action1 create(SeasonsPresenter arg) {
        return new SeasonsErrorCallback(arg);
    }

    @Override
    public final void call(Object throwable) {
        if ((throwable) instanceof IOException) {
            arg.getViewState().showNoInternetConnection();
        } else {
            arg.getViewState().showInternalServerError();
        }
    }
}
