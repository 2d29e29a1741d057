/*
 * Success callback of the on-demand list load: casts the emitted object to
 * ProsenseVideoListResponse and passes it to the view state's showVodList.
 */
package ru.brivarix.ott.video.presenter;

import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;

import rx.functions.Action1;

final class VodListSuccessAction implements Action1 {
    private final VideoListPresenter presenter;

    private VodListSuccessAction(VideoListPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VideoListPresenter presenter) {
        return new VodListSuccessAction(presenter);
    }

    @Override
    public final void call(Object object) {
        // Action1 is raw here, so any other emitted type fails with ClassCastException.
        presenter.getViewState().showVodList((ProsenseVideoListResponse) object);
    }
}
