package ru.brivarix.ott.megogo.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import ru.brivarix.ott.presenter.megogo2.DetailsViewState;

/**
 * Supplies a new DetailsViewState as the view state for VideoDetailsPresenter on every call.
 */
public final class VideoDetailsPresenterViewStateProvider extends ViewStateProvider {
    @Override
    public final MvpViewState<? extends MvpView> getViewState() {
        // Each call gives a new instance, so presenters never share a details view state.
        return new DetailsViewState();
    }
}
