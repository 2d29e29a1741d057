package ru.brivarix.ott.megogo.presenter;

import rx.functions.Action0;

/**
 * Completion callback that takes no value. It only tells the view to show the configuration.
 */
final class SeasonsCompletedCallback implements Action0 {
    private final SeasonsPresenter arg;
    private SeasonsCompletedCallback(SeasonsPresenter arg) {
        this.arg = arg;
    }

    @Override
    public final void call() {
        arg.getViewState().showConfig();
    }

    public static Action0 create(SeasonsPresenter arg) {
        return new SeasonsCompletedCallback(arg);
    }
}
