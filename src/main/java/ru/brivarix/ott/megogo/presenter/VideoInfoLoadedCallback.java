/*
 * Success callback for requestDetailsInfo; each emitted value is cast to MegogoVideoInfo and
 * passed to the details view's showDetails.
 */
package ru.brivarix.ott.megogo.presenter;

import ru.brivarix.ott.model.megogo.MegogoVideoInfo;

import rx.functions.Action1;

final class VideoInfoLoadedCallback implements Action1 {
    private final VideoDetailsPresenter presenter;
    private VideoInfoLoadedCallback(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Action1 create(VideoDetailsPresenter presenter) {
        return new VideoInfoLoadedCallback(presenter);
    }

    @Override
    public final void call(Object videoInfo) {
        // A value of any other type throws ClassCastException.
        presenter.getViewState().showDetails((MegogoVideoInfo) videoInfo);
    }
}
