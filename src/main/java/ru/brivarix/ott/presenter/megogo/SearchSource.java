package ru.brivarix.ott.presenter.megogo;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

import rx.Observable;

/**
 * page picks the page of results; how large a page is depends on the implementation.
 */
public interface SearchSource {
  /**
   * Searches video.
   * @return Observable with list of filtered video.
   */
  Observable<List<MegogoVideo>> searchVideos(final String filter, int page);
}
