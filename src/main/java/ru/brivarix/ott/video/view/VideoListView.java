/*
 * View contract for the video lists screen: the on-demand and live lists arrive through separate
 * methods, alongside two error messages.
 */
package ru.brivarix.ott.video.view;

import com.arellomobile.mvp.MvpView;

import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;

public interface VideoListView extends MvpView {

    void showVodList(ProsenseVideoListResponse videoList);

    void showLiveList(ProsenseVideoListResponse videoList);

    void showNoInternet();

    void showInternalError();

}
