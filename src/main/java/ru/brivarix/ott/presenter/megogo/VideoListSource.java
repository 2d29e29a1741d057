package ru.brivarix.ott.presenter.megogo;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;

import rx.Observable;

/**
 * sort is a numeric code that the implementation turns into a sort key. genres may be null or
 * empty, which means no genre filter.
 */
public interface VideoListSource {
  /**
   * Provides list of filtered video.
   * @return Observable with list of filtered video.
   */
  Observable<List<MegogoVideo>> getVideoList(final int categoryId, int page, List<Integer> genres, int sort);
}
