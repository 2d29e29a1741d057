/*
 * Hands out a new VideoInfoViewState on each getViewState call, so no two callers share one
 * instance through this provider.
 */
package ru.brivarix.ott.video.presenter;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

import ru.brivarix.ott.video.view.VideoInfoViewState;

public final class VideoInfoPresenterProvider extends ViewStateProvider {
    @Override
    public final MvpViewState<? extends MvpView> getViewState() {
        return new VideoInfoViewState();
    }
}
