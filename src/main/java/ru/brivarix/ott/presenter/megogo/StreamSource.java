package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.model.megogo.MegogoStream;

import rx.Observable;

/**
 * Provides stream access control object.
 */
public interface StreamSource {
  /**
   * Provides stream access control object.
   * @return Observable with stream access control object.
   */
  Observable<MegogoStream> getStream(final int videoId);
}
