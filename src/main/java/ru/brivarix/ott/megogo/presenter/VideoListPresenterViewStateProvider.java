/*
 * Supplies a new VideoListViewState on every getViewState call, so each caller receives its own
 * instance.
 */
package ru.brivarix.ott.megogo.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public final class VideoListPresenterViewStateProvider extends ViewStateProvider {
    @Override
    public final MvpViewState<? extends MvpView> getViewState() {
        return new ru.brivarix.ott.presenter.megogo2.VideoListViewState();
    }
}
