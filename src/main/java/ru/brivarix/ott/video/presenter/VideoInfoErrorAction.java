package ru.brivarix.ott.video.presenter;

import java.io.IOException;

import rx.functions.Action1;

/**
 * Maps a failure to a view message: a network failure shows no connection, any other an internal
 * error.
 */
final class VideoInfoErrorAction implements Action1 {
    private final VideoInfoPresenter presenter;

    private VideoInfoErrorAction(VideoInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VideoInfoPresenter presenter) {
        return new VideoInfoErrorAction(presenter);
    }

    @Override
    public final void call(Object throwable) {
        if ( throwable instanceof IOException ) {
            presenter.getViewState().showNoInternet();
        } else {
            presenter.getViewState().showInternalError();
        }
    }
}
