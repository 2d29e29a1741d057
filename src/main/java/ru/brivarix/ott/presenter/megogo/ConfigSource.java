package ru.brivarix.ott.presenter.megogo;

/**
 * Provides Megogo configuration.
 */
public interface ConfigSource {
  /**
   * Provides Megogo configuration.
   * @return Observable with Megogo configuration.
   */
  rx.Completable getConfiguration();
}
