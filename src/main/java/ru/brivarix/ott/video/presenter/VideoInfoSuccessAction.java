/*
 * Success callback of the video info load: casts the emitted object to ProsenseVideoInfoResponse
 * and passes it to the view state's showVideoInfo.
 */
package ru.brivarix.ott.video.presenter;

import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;

import rx.functions.Action1;

final class VideoInfoSuccessAction implements Action1 {
    private final VideoInfoPresenter presenter;

    private VideoInfoSuccessAction(VideoInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VideoInfoPresenter presenter) {
        return new VideoInfoSuccessAction(presenter);
    }

    @Override
    public final void call(Object object) {
        // Action1 is raw here, so any other emitted type fails with ClassCastException.
        presenter.getViewState().showVideoInfo((ProsenseVideoInfoResponse) object);
    }
}
