package ru.brivarix.ott.megogo.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import ru.brivarix.ott.presenter.megogo.view.VideoListViewState;

/**
 * Supplies a fresh VideoListViewState every time it is asked.
 */
public final class VideoListPresenterBinder extends ViewStateProvider {
    @Override
    public final MvpViewState<? extends MvpView> getViewState() {
        return new VideoListViewState();
    }
}
