/*
 * Provider that creates the native net API interface through the shared Retrofit, reading
 * retrofitProvider only inside get(). With the DoubleCheck wrap in the component, every
 * NativeApiBase injection receives one implementation, and since the proxy API uses the same
 * Retrofit, both send requests through the same base URL and client.
 */
package ru.brivarix.ott.di;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.brivarix.ott.net.requests_retrofit.MegogoNativeNetApi;
import dagger.internal.Preconditions;

public final class MegogoNativeApiFactory implements Provider<MegogoNativeNetApi> {
  private final RetrofitModule module;

  private final Provider<Retrofit> retrofitProvider;

  private MegogoNativeApiFactory(RetrofitModule module, Provider<Retrofit> retrofitProvider) {  assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  public static Provider<MegogoNativeNetApi> create(RetrofitModule module,
		  Provider<Retrofit> retrofitProvider) {
    return new MegogoNativeApiFactory(module, retrofitProvider);  }

  @Override
  public MegogoNativeNetApi get() {  return Preconditions.checkNotNull(
		  retrofitProvider.get().create(MegogoNativeNetApi.class),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
