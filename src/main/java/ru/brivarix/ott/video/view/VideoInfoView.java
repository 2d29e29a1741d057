/*
 * View contract for one media source: shows its details, or a no-internet or internal-error
 * message.
 */
package ru.brivarix.ott.video.view;

import com.arellomobile.mvp.MvpView;

import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;

public interface VideoInfoView extends MvpView {

    void showInternalError();

    void showVideoInfo(ProsenseVideoInfoResponse videoInfo);

    void showNoInternet();

}
