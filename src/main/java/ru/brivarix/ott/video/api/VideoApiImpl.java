/*
 * Implements VideoApi over the proxy API inherited from ProxyApiHolder, passes two fixed string
 * arguments on each call and composes the transformer from AsyncTask.BackgroundScheduler onto the
 * result.
 */
package ru.brivarix.ott.video.api;

import ru.brivarix.ott.net.responses.ProsenseVideoInfoResponse;
import ru.brivarix.ott.net.responses.ProsenseVideoListResponse;
import ru.brivarix.ott.utils.AsyncTask;

import rx.Observable;

public final class VideoApiImpl extends ProxyApiHolder implements VideoApi {
    @Override
    public final Observable<ProsenseVideoInfoResponse> getVideoInfo(String mediaSourceId) {
        return api.videoInfo(mediaSourceId, "beeline", "cardboard_android")
                .compose(AsyncTask.BackgroundScheduler.get());
    }

    @Override
    public final Observable<ProsenseVideoListResponse> getVideoList(String vos, int from, int count) {
        // from and count go out as decimal strings, so from 0 and count 20 become "0" and "20".
        return api.videoList("beeline", "cardboard_android", vos, String.valueOf(from), String.valueOf(count))
                .compose(AsyncTask.BackgroundScheduler.get());
    }
}
