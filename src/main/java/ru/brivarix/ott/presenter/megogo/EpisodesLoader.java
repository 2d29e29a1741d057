/*
 * Loads the episode list for one video through the proxy api with the current user's SSO identity,
 * then unwraps the response with EpisodesMapper.
 */
package ru.brivarix.ott.presenter.megogo;

import java.util.List;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.model.megogo.MegogoEpisode;
import ru.brivarix.ott.utils.AsyncTask;

import rx.Observable;

public final class EpisodesLoader extends BeelineProxyBase implements EpisodesSource {
    @Override
    public Observable<List<MegogoEpisode>> getEpisodes(int videoId) {
        String sso =  SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData().ssoIdentity;
        // The id is sent as a decimal string, so 42 becomes "42".
        return api.videoEpisodes(sso, String.valueOf(videoId)).compose(AsyncTask.BackgroundScheduler.get()).flatMap(EpisodesMapper.getInstance());
    }
}
