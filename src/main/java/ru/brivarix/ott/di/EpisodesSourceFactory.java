/*
 * Provider that returns a new EpisodesLoader as the EpisodesSource on each get(); the component
 * wraps it with DoubleCheck, so the video details and player presenters receive the same loader.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import ru.brivarix.ott.presenter.megogo.EpisodesLoader;
import ru.brivarix.ott.presenter.megogo.EpisodesSource;

public final class EpisodesSourceFactory implements Provider<EpisodesSource> {
  private final RepositoryModule module;

  private EpisodesSourceFactory(RepositoryModule module) {  assert module != null;
    this.module = module;
  }

  public static Provider<EpisodesSource> create(RepositoryModule module) {
    return new EpisodesSourceFactory(module);  }

  @Override
  public EpisodesSource get() {  return Preconditions.checkNotNull(
		  new EpisodesLoader(),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
