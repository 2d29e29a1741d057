/*
 * Provider that returns a new VideoSearcher as the SearchSource on each get(); the component
 * shares one instance through DoubleCheck and injects it only into VideoSearchPresenter.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import ru.brivarix.ott.presenter.megogo.SearchSource;
import ru.brivarix.ott.presenter.megogo.VideoSearcher;

public final class SearchSourceFactory implements Provider<SearchSource> {
  private final RepositoryModule module;

  private SearchSourceFactory(RepositoryModule module) {  assert module != null;
    this.module = module;
  }

  public static Provider<SearchSource> create(RepositoryModule module) {
    return new SearchSourceFactory(module);  }

  @Override
  public SearchSource get() {  return Preconditions.checkNotNull(
		  new VideoSearcher(),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
