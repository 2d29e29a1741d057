package ru.brivarix.ott.video.api;

import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;
import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;

import rx.c_2;

/**
 * Both calls return streams that the presenters subscribe to, with separate success and error
 * actions.
 */
public interface VideoApi {

    c_2<ProsenseVideoInfoResponse> getVideoInfo(String mediaSourceId);

    /**
     * The vos value picks the list kind; the presenters pass "vod" or "live".
     */
    c_2<ProsenseVideoListResponse> getVideoList(String vos, int from, int count);

}
