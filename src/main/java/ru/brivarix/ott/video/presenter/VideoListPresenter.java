/*
 * Loads the on-demand and live video lists: each success goes through its own action to
 * showVodList or showLiveList, and both failure paths meet in handleError.
 */
package ru.brivarix.ott.video.presenter;

import java.io.IOException;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.presenter.BasePresenter;
import ru.brivarix.ott.video.api.VideoApi;
import ru.brivarix.ott.video.view.VideoListView;

public class VideoListPresenter extends BasePresenter<VideoListView> {

    VideoApi api;

    public VideoListPresenter() {
        BeelineApplication.getAppComponent().inject(this);
    }

    /**
     * An IOException becomes the no-internet message, and any other throwable, a null one
     * included, becomes the internal-error message.
     */
    void handleError(Throwable t) {
        if ( t instanceof IOException ) {
            getViewState().showNoInternet();
        } else {
            getViewState().showInternalError();
        }
    }

    /**
     * Requests "vod" items from offset 0 with count 20, and loadLiveList below does the same for
     * "live".
     */
    public final void loadVodList(int page) {
        // TODO Применить page!
        addSubscription(api.getVideoList("vod", 0, 20)
                .subscribe(VodListSuccessAction.create(this), VodListErrorAction.create(this)));
    }

    public final void loadLiveList(int page) {
        // TODO Применить page!
        addSubscription(api.getVideoList("live", 0, 20)
                .subscribe(LiveListSuccessAction.create(this), LiveListErrorAction.create(this)));
    }
}
