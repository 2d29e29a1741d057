/*
 * Presenter that asks ConfigSource for the configuration and reports success, or a network or
 * server failure, to its ConfigView through two callbacks.
 */
package ru.brivarix.ott.megogo.presenter;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.presenter.BasePresenter;
import ru.brivarix.ott.presenter.megogo.ConfigSource;
import ru.brivarix.ott.presenter.megogo2.ConfigView;

public class SeasonsPresenter extends BasePresenter<ConfigView> {
    /**
     * Left package-private; SeasonsPresenterMembersInjector assigns it directly.
     */
    ConfigSource configRepository;

    /**
     * configRepository is null until this injection runs.
     */
    public SeasonsPresenter() {
        BeelineApplication.getAppComponent().inject(this);
    }

    public final void requestSeasons() {
        addSubscription(configRepository.getConfiguration().subscribe(SeasonsCompletedCallback.create(this), SeasonsErrorCallback.create(this)));
    }
}
