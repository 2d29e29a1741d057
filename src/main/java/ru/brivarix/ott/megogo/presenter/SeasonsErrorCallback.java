package ru.brivarix.ott.megogo.presenter;

import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.functions.Action1;

/**
 * Error callback for SeasonsPresenter. It shows a server error for 400, 404 and 500 and a
 * connection error for an unknown host.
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

        // Other HTTP codes and other throwable types show nothing.
        if ((throwable) instanceof HttpException)
            switch (((HttpException)(throwable)).code()) {
                case 400:
                case 404:
                case 500:
                    arg.getViewState().showInternalServerError();
                default:
            }
        else if ((throwable) instanceof UnknownHostException) {
            arg.getViewState().showNoInternetConnection();
        }
    }
}
