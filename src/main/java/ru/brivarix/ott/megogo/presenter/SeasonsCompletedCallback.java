/*
 * No-argument success callback for SeasonsPresenter.requestSeasons; when the configuration request
 * succeeds it asks the view to show the configuration.
 */
package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action0;

final class SeasonsCompletedCallback implements Action0 {
    private final SeasonsPresenter presenter;
    private SeasonsCompletedCallback(SeasonsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void call() {
        presenter.getViewState().showConfig();
    }

    public static Action0 create(SeasonsPresenter presenter) {
        return new SeasonsCompletedCallback(presenter);
    }
}
