/*
 * Success callback for StreamPresenter.requestStreamInfo: it logs the stream's src and then shows
 * the stream on the view.
 */
package ru.brivarix.ott.megogo.presenter;

import android.util.Log;

import ru.brivarix.ott.model.megogo.MegogoStream;

import rx.functions.Action1;

final class StreamPresenterLoadedCallback implements Action1 {
    private final StreamPresenter presenter;
    private StreamPresenterLoadedCallback(StreamPresenter streamPresenter) {
        presenter = streamPresenter;
    }

    public static Action1 create(StreamPresenter presenter) {
        return new StreamPresenterLoadedCallback(presenter);
    }

    @Override
    public final void call(Object stream) {
        // Logged at ASSERT priority; a value that is not a MegogoStream fails with
        // ClassCastException before the view is reached.
        Log.println(Log.ASSERT, "MegogoStreamPresenter", "streamInfoLoadedSuccessful " + ((MegogoStream) stream).src);
        presenter.getViewState().showStream((MegogoStream) stream);
    }
}
