/*
 * Provider that returns a new VideoListLoader on each get(); the component shares one instance and
 * injects it into the VideoListPresenter next to SeasonsPresenter, while the other
 * VideoListPresenter receives VideoApi instead.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import ru.brivarix.ott.presenter.megogo.VideoListLoader;
import ru.brivarix.ott.presenter.megogo.VideoListSource;

public final class VideoListSourceFactory implements Provider<VideoListSource> {
  private final RepositoryModule module;

  private VideoListSourceFactory(RepositoryModule module) {  assert module != null;
    this.module = module;
  }

  public static Provider<VideoListSource> create(RepositoryModule module) {
    return new VideoListSourceFactory(module);  }

  @Override
  public VideoListSource get() {  return Preconditions.checkNotNull(
		  new VideoListLoader(),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
