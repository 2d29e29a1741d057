package ru.brivarix.ott.megogo.presenter;

import java.io.IOException;

import rx.functions.Action1;

/**
 * Maps a failure to load the video list to a view message: a network failure shows no connection,
 * any other a server error.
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
        if (throwable instanceof IOException)
            presenter.getViewState().showNoInternetConnection();
        else
            presenter.getViewState().showInternalServerError();
    }
}
