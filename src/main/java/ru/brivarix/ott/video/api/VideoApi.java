/*
 * RxJava Observables for the details of one media source id and for a vos-selected list page given
 * by offset and count.
 */
package ru.brivarix.ott.video.api;

import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;
import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;

import rx.Observable;

public interface VideoApi {

    Observable<ProsenseVideoInfoResponse> getVideoInfo(String mediaSourceId);

    Observable<ProsenseVideoListResponse> getVideoList(String vos, int from, int count);

}
