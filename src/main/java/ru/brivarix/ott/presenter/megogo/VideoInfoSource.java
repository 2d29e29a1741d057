package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.model.megogo.MegogoVideoInfo;

import rx.Observable;

/**
 * Provides video info.
 */
public interface VideoInfoSource {
  /**
   * Provides video info.
   * @return Observable with video info.
   */
  Observable<MegogoVideoInfo> getVideoInfo(final int videoId);
}
