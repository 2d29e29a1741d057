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
        // Paging goes through the page number alone; offset stays 0 and each request asks for up
        // to 200 results.
        String sso =  SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData().ssoIdentity;
        int offset = 0;
        int limit =  200;
        // Every value is sent as a string, for example page 2 with offset 0 and limit 200.
        return api.search(sso, query, String.valueOf(pageNumber), String.valueOf(offset), String.valueOf(limit)).compose(AsyncTask.BackgroundScheduler.get()).flatMap(SearchResultMapper.getInstance());
    }
}
