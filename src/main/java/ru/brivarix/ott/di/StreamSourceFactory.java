/*
 * Provider that returns a new StreamLoader as the StreamSource on each get(); the component uses
 * it unwrapped, so each StreamPresenter and VideoDetailsPresenter injection receives its own
 * loader.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import ru.brivarix.ott.presenter.megogo.StreamLoader;
import ru.brivarix.ott.presenter.megogo.StreamSource;

public final class StreamSourceFactory implements Provider<StreamSource> {
  private final RepositoryModule module;

  private StreamSourceFactory(RepositoryModule module) {  assert module != null;
    this.module = module;
  }

  public static Provider<StreamSource> create(RepositoryModule module) {
    return new StreamSourceFactory(module);  }

  @Override
  public StreamSource get() {  return Preconditions.checkNotNull(
		  new StreamLoader(),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
