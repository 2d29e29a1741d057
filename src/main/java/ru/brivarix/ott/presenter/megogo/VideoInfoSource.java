package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.model.megogo.MegogoVideoInfo;

import rx.c_2;

/**
 * Provides video info.
 */
public interface VideoInfoSource {
  /**
   * Provides video info.
   * @return Observable with video info.
   */
  c_2<MegogoVideoInfo> getVideoInfo(final int videoId);
}
