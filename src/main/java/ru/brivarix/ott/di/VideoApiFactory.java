package ru.brivarix.ott.di;

import javax.inject.Provider;

import ru.brivarix.ott.video.api.VideoApi;
import ru.brivarix.ott.video.api.VideoApiImpl;

/**
 * Provides the VideoApi of ControllerModule: a VideoApiImpl, which takes the Prosense proxy API
 * from the component when it is built. The component wraps this factory, so both video presenters
 * share one instance.
 */
public final class VideoApiFactory implements Provider<VideoApi> {
  private final ControllerModule module;

  /**
   * No null check on the module, unlike the repository factories.
   */
  private VideoApiFactory(ControllerModule module) {
    this.module = module;
  }

  public static Provider<VideoApi> create(ControllerModule module) {
    return new VideoApiFactory(module);
  }

  /**
   * Builds a VideoApiImpl with no arguments and never touches the module; only the wrapper makes
   * it shared.
   */
  @Override
  public VideoApi get() {
    return new VideoApiImpl();
  }
}
