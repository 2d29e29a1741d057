/*
 * Provider that returns a new ConfigLoader as the ConfigSource on each get(); DaggerAppComponent
 * wraps it with DoubleCheck, so the seasons and video details presenters share one instance.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import ru.brivarix.ott.presenter.megogo.ConfigLoader;
import ru.brivarix.ott.presenter.megogo.ConfigSource;

public final class ConfigSourceFactory implements Provider<ConfigSource> {
  private final RepositoryModule module;

  private ConfigSourceFactory(RepositoryModule module) {  assert module != null;
    this.module = module;
  }

  public static Provider<ConfigSource> create(RepositoryModule module) {
    return new ConfigSourceFactory(module);  }

  @Override
  public ConfigSource get() {  return Preconditions.checkNotNull(
		  new ConfigLoader(),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
