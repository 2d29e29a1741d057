/*
 * Provider that has Retrofit create an implementation of the proxy net API interface. Retrofit is
 * taken from retrofitProvider inside get(), not at construction, so it is only built when the API
 * is first requested. The component wraps this provider with DoubleCheck, so every
 * BeelineProxyBase injection receives one implementation.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.brivarix.ott.net.requests_retrofit.MegogoBeelineProxyNetApi;
import dagger.internal.Preconditions;

public final class MegogoBeelineProxyApiFactory implements Provider<MegogoBeelineProxyNetApi> {
  private final RetrofitModule module;

  private final Provider<Retrofit> retrofitProvider;

  private MegogoBeelineProxyApiFactory(RetrofitModule module, Provider<Retrofit> retrofitProvider) {  assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  public static Provider<MegogoBeelineProxyNetApi> create(RetrofitModule module,
		  Provider<Retrofit> retrofitProvider) {
    return new MegogoBeelineProxyApiFactory(module, retrofitProvider);  }

  @Override
  public MegogoBeelineProxyNetApi get() {  return Preconditions.checkNotNull(
		  retrofitProvider.get().create(MegogoBeelineProxyNetApi.class),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
