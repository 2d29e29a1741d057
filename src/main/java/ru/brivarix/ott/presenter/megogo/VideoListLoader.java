/*
 * Builds a paged, filtered and sorted catalogue request for one category through the proxy api,
 * then unwraps the video list with VideoListMapper.
 */
package ru.brivarix.ott.presenter.megogo;

import android.text.TextUtils;

import java.util.List;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.utils.AsyncTask;

import rx.Observable;

public final class VideoListLoader extends BeelineProxyBase implements VideoListSource {
    @Override
    public Observable<List<MegogoVideo>> getVideoList(int categoryId, int pageNumber, List<Integer> genres, int sort) {
        String sso = SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData().ssoIdentity;
        int limit = 20;
        // Pages are zero-based and 20 long, so page 3 starts at offset 60.
        int offset = pageNumber  * limit ;
        String sGenres = null;
        // Null or empty genres send null; otherwise they are sent as a comma list such as 4,9.
        if ((genres != null) && (genres.size() > 0)) sGenres = TextUtils.join(",", genres);
        String sSort = "popular";
        // Sort 0 picks recommended and 1 picks add; any other value, such as 5, keeps popular.
        switch (sort) {
            case 0:
                sSort = "recommended";
                break;
            case 1:
                sSort = "add";
                break;
        }

        return api.videoList(sso, String.valueOf(categoryId), String.valueOf(offset), String.valueOf(limit), sGenres, sSort).compose(AsyncTask.BackgroundScheduler.get()).flatMap(VideoListMapper.getInstance());
    }
}
