package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action0;

/**
 * Completion callback for VideoDetailsPresenter.requestSeasons. It receives no data and only calls
 * showConfig on the view.
 */
final class VideoDetailsLoadedCallback implements Action0 {
    private final VideoDetailsPresenter arg;
    private VideoDetailsLoadedCallback(VideoDetailsPresenter arg) {
        this.arg = arg;
    }

    @Override
    public final void call() {
        arg.getViewState().showConfig();
    }

    public static Action0 create(VideoDetailsPresenter arg) {
        return new VideoDetailsLoadedCallback(arg);
    }
}
