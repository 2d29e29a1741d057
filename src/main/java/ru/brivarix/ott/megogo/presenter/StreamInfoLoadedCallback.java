/*
 * Success callback for VideoDetailsPresenter.requestStreamInfo; it casts each emitted value to
 * MegogoStream and passes it to the details view's showStream.
 */
package ru.brivarix.ott.megogo.presenter;

import ru.brivarix.ott.model.megogo.MegogoStream;

import rx.functions.Action1;

final class StreamInfoLoadedCallback implements Action1 {
    private final VideoDetailsPresenter presenter;
    private StreamInfoLoadedCallback(VideoDetailsPresenter detailsPresenter) {
        presenter = detailsPresenter;
    }

    public static Action1 create(VideoDetailsPresenter presenter) {
        return new StreamInfoLoadedCallback(presenter);
    }

    @Override
    public final void call(Object stream) {
        // Any value that is not a MegogoStream throws ClassCastException here.
        presenter.getViewState().showStream((MegogoStream) stream);
    }
}
