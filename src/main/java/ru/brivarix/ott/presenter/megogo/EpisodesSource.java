package ru.brivarix.ott.presenter.megogo;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoEpisode;

import rx.Observable;

/**
 * Supplies the episodes of one video, looked up by its id.
 */
public interface EpisodesSource {
  /**
   * Provides list of episodes video.
   * @return Observable with list of episodes video.
   */
  Observable<List<MegogoEpisode>> getEpisodes(final int videoId);
}
