/*
 * Fetches the stream object for one video through the proxy api with the user's SSO identity, then
 * unwraps it with StreamMapper.
 */
package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.model.megogo.MegogoStream;
import ru.brivarix.ott.utils.AsyncTask;

import rx.Observable;

public final class StreamLoader extends BeelineProxyBase implements StreamSource {
    @Override
    public Observable<MegogoStream> getStream(int videoId) {
        String sso = SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData().ssoIdentity;
        // The video id goes out as a decimal string, so 7 becomes "7".
        return api.stream(sso, String.valueOf(videoId)).compose(AsyncTask.BackgroundScheduler.get()).flatMap(StreamMapper.getInstance());
    }
}
