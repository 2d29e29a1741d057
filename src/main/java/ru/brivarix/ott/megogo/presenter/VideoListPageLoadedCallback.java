package ru.brivarix.ott.megogo.presenter;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

import rx.functions.Action1;

/**
 * Runs when one page from the web loads successfully. It records the page number and adds the
 * page's videos to the presenter's cache.
 */
final class VideoListPageLoadedCallback implements Action1 {
    private final VideoListPresenter presenter;
    private final int pageNumber;

    private VideoListPageLoadedCallback(VideoListPresenter presenter, int pageNumber) {
        this.presenter = presenter;
        this.pageNumber = pageNumber;
    }

    public static Action1 create(VideoListPresenter presenter, int pageNumber) {
        return new VideoListPageLoadedCallback(presenter, pageNumber);
    }

    @Override
    public final void call(Object videos) {
        // A page that is already in the cache (asked for again before it came) is not added twice.
        if (pageNumber < presenter.loadedPagesNumber) return;
        // From here on, requestVideoList treats page numbers below this value as cached. For
        // example, after page 2 loads, pages 0 to 2 come from videoList.
        presenter.loadedPagesNumber = pageNumber + 1;
        // Pages are appended in arrival order. The cache lookup by pageNumber * 20 only holds if
        // pages arrive in sequence and each holds exactly 20 videos.
        presenter.videoList.addAll((List<MegogoVideo>)videos);
        presenter.getViewState().showVideoList((List<MegogoVideo>)videos);
    }
}
