/*
 * Success callback for VideoSearchPresenter.search; each emitted value is cast to a raw List and
 * shown as the search results, with no filtering or merging.
 */
package ru.brivarix.ott.megogo.presenter;

import java.util.List;

import rx.functions.Action1;

final class VideoSearchResultCallback implements Action1 {
    private final VideoSearchPresenter presenter;
    private VideoSearchResultCallback(VideoSearchPresenter searchPresenter) {
        presenter = searchPresenter;
    }

    public static Action1 create(VideoSearchPresenter presenter) {
        return new VideoSearchResultCallback(presenter);
    }

    @Override
    public final void call(Object searchResults) {
        presenter.getViewState().showSearchResults((List) searchResults);
    }
}
