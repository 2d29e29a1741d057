/*
 * Fetches details for one video through the proxy api with the user's SSO identity, then unwraps
 * them with VideoInfoMapper.
 */
package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.model.megogo.MegogoVideoInfo;
import ru.brivarix.ott.utils.AsyncTask;

import rx.Observable;

public final class VideoInfoLoader extends BeelineProxyBase implements VideoInfoSource {
    @Override
    public Observable<MegogoVideoInfo> getVideoInfo(int videoId) {
        String sso =  SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData().ssoIdentity;
        // The returned Observable emits the single data object that VideoInfoMapper wraps.
        return api.videoInfo(sso, String.valueOf(videoId)).compose(AsyncTask.BackgroundScheduler.get()).flatMap(VideoInfoMapper.getInstance());
    }
}
