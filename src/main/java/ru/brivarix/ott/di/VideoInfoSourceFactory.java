/*
 * Provider that returns a new VideoInfoLoader as the VideoInfoSource on each get(); the component
 * wraps it with DoubleCheck and hands the single instance only to VideoDetailsPresenter.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import ru.brivarix.ott.presenter.megogo.VideoInfoLoader;
import ru.brivarix.ott.presenter.megogo.VideoInfoSource;

public final class VideoInfoSourceFactory implements Provider<VideoInfoSource> {
  private final RepositoryModule module;

  private VideoInfoSourceFactory(RepositoryModule module) {  assert module != null;
    this.module = module;
  }

  public static Provider<VideoInfoSource> create(RepositoryModule module) {
    return new VideoInfoSourceFactory(module);  }

  @Override
  public VideoInfoSource get() {  return Preconditions.checkNotNull(
		  new VideoInfoLoader(),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
