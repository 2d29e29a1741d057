/*
 * No-argument success callback for VideoDetailsPresenter.requestSeasons; once the configuration
 * request succeeds it calls showConfig on the details view.
 */
package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action0;

final class VideoDetailsLoadedCallback implements Action0 {
    private final VideoDetailsPresenter presenter;
    private VideoDetailsLoadedCallback(VideoDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void call() {
        presenter.getViewState().showConfig();
    }

    public static Action0 create(VideoDetailsPresenter presenter) {
        return new VideoDetailsLoadedCallback(presenter);
    }
}
