package ru.brivarix.ott.megogo.presenter;

import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.functions.Action1;

/**
 * Maps a failure to load the video list to a view message. Only 400, 404 and 500 responses and
 * unknown hosts produce output.
 */
final class VideoListErrorCallback implements Action1 {
    private final VideoListPresenter presenter;
    private VideoListErrorCallback(VideoListPresenter videoListPresenter) {
        presenter = videoListPresenter;
    }

    public static Action1 create(VideoListPresenter presenter) {
        return new VideoListErrorCallback(presenter);
    }

    @Override
    public final void call(Object throwable) {
        // Other HTTP codes and any other throwable leave the view unchanged.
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
