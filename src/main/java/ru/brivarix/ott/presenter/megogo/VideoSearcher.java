package ru.brivarix.ott.presenter.megogo;

import java.util.List;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.utils.AsyncTask;

import rx.Observable;

public final class VideoSearcher extends BeelineProxyBase implements SearchSource {
    @Override
    public Observable<List<MegogoVideo>> searchVideos(String query, int pageNumber) {
        // Pages of up to 200 results: page N starts at offset N * 200, in every category.
        String sso =  SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData().ssoIdentity;
        int limit =  200;
        int offset = pageNumber * limit;
        // Every value is sent as a string, for example page 2 with offset 400 and limit 200.
        return api.search(sso, query, null, String.valueOf(offset), String.valueOf(limit)).compose(AsyncTask.BackgroundScheduler.get()).flatMap(SearchResultMapper.getInstance());
    }
}
