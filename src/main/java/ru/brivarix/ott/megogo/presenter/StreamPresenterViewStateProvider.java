/*
 * Supplies a new StreamViewState each time getViewState is called, so no view state instance is
 * shared between calls.
 */
package ru.brivarix.ott.megogo.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public final class StreamPresenterViewStateProvider extends ViewStateProvider {
    @Override
    public final MvpViewState<? extends MvpView> getViewState() {
        return new ru.brivarix.ott.presenter.megogo2.StreamViewState();
    }
}
