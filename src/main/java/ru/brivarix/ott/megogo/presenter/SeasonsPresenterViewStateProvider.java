package ru.brivarix.ott.megogo.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import ru.brivarix.ott.presenter.megogo2.ConfigViewState;

/**
 * Supplies a new ConfigViewState instance as the view state on every call.
 */
public final class SeasonsPresenterViewStateProvider extends ViewStateProvider {
    @Override
    public final MvpViewState<? extends MvpView> getViewState() {
        // Each call gives a separate instance, so view states are never shared.
        return new ConfigViewState();
    }
}
