/*
 * Loads the details of one media source id and routes the outcome through the view state: a
 * response goes to showVideoInfo, an IOException to showNoInternet, and any other failure to
 * showInternalError.
 */
package ru.brivarix.ott.video.presenter;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.presenter.BasePresenter;
import ru.brivarix.ott.video.api.VideoApi;
import ru.brivarix.ott.video.view.VideoInfoView;

public class VideoInfoPresenter extends BasePresenter<VideoInfoView> {

    VideoApi api;

    public VideoInfoPresenter() {
        BeelineApplication.getAppComponent().inject(this);
    }

    public final void loadVideoInfo(String mediaSourceId) {
        addSubscription(api.getVideoInfo(mediaSourceId)
                .subscribe(VideoInfoSuccessAction.create(this), VideoInfoErrorAction.create(this)));
    }
}
