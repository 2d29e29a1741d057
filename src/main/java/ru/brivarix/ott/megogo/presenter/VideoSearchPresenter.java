/*
 * Presenter that sends a search query and page to SearchSource and passes the results, or a
 * network or server failure, to its SearchView.
 */
package ru.brivarix.ott.megogo.presenter;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.presenter.BasePresenter;
import ru.brivarix.ott.presenter.megogo.SearchSource;
import ru.brivarix.ott.presenter.megogo2.SearchView;

public class VideoSearchPresenter extends BasePresenter<SearchView> {
    /**
     * Left package-private; the members injector fills it during construction.
     */
    SearchSource videoSearchRepository;

    public VideoSearchPresenter() {
        BeelineApplication.getAppComponent().inject(this);
    }

    public final void search(String query, int page) {
        addSubscription(videoSearchRepository.searchVideos(query, page).subscribe(VideoSearchResultCallback.create(this), VideoSearchErrorCallback.create(this)));
    }
}
