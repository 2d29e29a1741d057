/*
 * Error callback of the on-demand list load: casts the emitted object to Throwable and passes it
 * to the presenter's handleError, which picks the no-internet or internal-error message.
 */
package ru.brivarix.ott.video.presenter;

import rx.functions.Action1;

final class VodListErrorAction implements Action1 {
    private final VideoListPresenter presenter;

    private VodListErrorAction(VideoListPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(VideoListPresenter presenter) {
        return new VodListErrorAction(presenter);
    }

    @Override
    public final void call(Object throwable) {
        presenter.handleError((Throwable) throwable);
    }
}
