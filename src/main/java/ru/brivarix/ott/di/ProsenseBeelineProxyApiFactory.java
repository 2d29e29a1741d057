/*
 * Builds the Prosense proxy API by calling StatisticsModule, taking the Gson from a second
 * provider on each call. Instances come only from create, because the constructor is private.
 */
package ru.brivarix.ott.di;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import ru.brivarix.ott.net.requests_retrofit.ProsenseBeelineProxyNetApi;

/**
 * Delegates to StatisticsModule.createProsenseApi using the shared Gson. The component wraps this
 * factory, so the API is created only once.
 */
public final class ProsenseBeelineProxyApiFactory implements Provider<ProsenseBeelineProxyNetApi> {
  private final StatisticsModule module;

  private final Provider<Gson> gsonProvider;

  private ProsenseBeelineProxyApiFactory(StatisticsModule module, Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  public static Provider<ProsenseBeelineProxyNetApi> create(StatisticsModule module, Provider<Gson> gsonProvider) {
    return new ProsenseBeelineProxyApiFactory(module, gsonProvider);
  }

  @Override
  public ProsenseBeelineProxyNetApi get() {
    // Each get asks gsonProvider for a Gson and calls createProsenseApi again, which builds a new
    // Retrofit every time; a null result makes checkNotNull throw a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.createProsenseApi(gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
