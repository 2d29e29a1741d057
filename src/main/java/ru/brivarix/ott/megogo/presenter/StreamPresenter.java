/*
 * Presenter that requests one video's stream from StreamSource and hands the result or the failure
 * to its StreamView.
 */
package ru.brivarix.ott.megogo.presenter;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.presenter.BasePresenter;
import ru.brivarix.ott.presenter.megogo.StreamSource;
import ru.brivarix.ott.presenter.megogo2.StreamView;

public class StreamPresenter extends BasePresenter<StreamView> {
    /**
     * Left package-private; the members injector sets it during the constructor's injection.
     */
    StreamSource streamRepository;

    public StreamPresenter() {
        BeelineApplication.getAppComponent().inject(this);
    }
    public final void requestStreamInfo(int videoId) {
        addSubscription(streamRepository.getStream(videoId).subscribe(StreamPresenterLoadedCallback.create(this), StreamPresenterErrorCallback.create(this)));
    }
}
