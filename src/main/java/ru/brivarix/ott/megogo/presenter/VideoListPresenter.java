package ru.brivarix.ott.megogo.presenter;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.presenter.BasePresenter;
import ru.brivarix.ott.presenter.megogo.VideoListSource;
import ru.brivarix.ott.presenter.megogo2.VideoListView;

/**
 * Paged video list presenter. videoList caches every loaded page in order, and loadedPagesNumber
 * marks which page numbers are served from that cache.
 */
public class VideoListPresenter extends BasePresenter<VideoListView> {
    VideoListSource videoListRepository;
    /**
     * Set by VideoListPageLoadedCallback to one past the last page loaded from the web, and
     * reset to 0 by reset().
     */
    int loadedPagesNumber;
    List<MegogoVideo> videoList = new ArrayList();

    public VideoListPresenter() {
        BeelineApplication.getAppComponent().inject(this);
        Log.println(Log.ASSERT, "MegogoVideoListPresente", "constructor");
    }

    public final void requestVideoList(int categoryId, int sortType, List<Integer> genres, int pageNumber) {
        Log.println(Log.ASSERT, "___requestVideoList", "mLoadedPagesNumber = " + loadedPagesNumber + " mVideoList size = " + videoList.size());
        // Page numbers below loadedPagesNumber are read from videoList. For example, if
        // loadedPagesNumber is 3, page 1 maps to entries 20 through 39. Page numbers at or above
        // it go to the web.
        if (pageNumber < loadedPagesNumber) {
            StringBuilder cacheLogMessage = new StringBuilder().append("sortType ").append(sortType).append(" loadFrom cache pageNumber ").append(pageNumber).append(" genres ").append(genres == null ? "null" : TextUtils.join(",", genres));
            Log.println(Log.ASSERT, "___requestVideoList", cacheLogMessage.toString());
            // Pages of 20 videos are served from the already loaded list
            List<MegogoVideo> cachedPage = videoList.subList(Math.min(pageNumber * 20, videoList.size()), Math.min(20 * (pageNumber + 1), videoList.size()));
            getViewState().showVideoList(cachedPage);
        } else {
            StringBuilder webLogMessage = new StringBuilder().append("sortType ").append(sortType).append(" loadFrom web pageNumber ").append(pageNumber).append(" genres ").append(genres == null ? "null" : TextUtils.join(",", genres));
            Log.println(Log.ASSERT, "___requestVideoList", webLogMessage.toString());
            // The page number is captured in the callback, so the cache marker advances only after
            // this page arrives.
            addSubscription(videoListRepository.getVideoList(categoryId, pageNumber, genres, sortType).subscribe(VideoListPageLoadedCallback.create(this, pageNumber), VideoListErrorCallback.create(this)));
        }
    }

    /**
     * Clears the cache and the marker together so that later requests go to the web again, and drops
     * the page requests still running. It also clears the list on the view.
     */
    public final void reset() {
        clearSubscriptions();
        videoList.clear();
        loadedPagesNumber = 0;
        getViewState().clearVideoList();
    }

    /**
     * True once any page has been added to the cache and reset has not been called since.
     */
    public final boolean hasVideos() {
        return videoList.size() > 0;
    }
}
