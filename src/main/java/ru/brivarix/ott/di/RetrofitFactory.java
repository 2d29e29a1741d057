/*
 * Provider that delegates to RetrofitModule.createRetrofit with the Gson from gsonProvider,
 * fetched on each get(); because the component shares both through DoubleCheck, the one Retrofit
 * instance and the statistics API use the same Gson.
 */
package ru.brivarix.ott.di;

import com.google.gson.Gson;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class RetrofitFactory implements Provider<Retrofit> {
  private final RetrofitModule module;

  private final Provider<Gson> gsonProvider;

  private RetrofitFactory(RetrofitModule module, Provider<Gson> gsonProvider) {  assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static Provider<Retrofit> create(RetrofitModule module, Provider<Gson> gsonProvider) {
    return new RetrofitFactory(module, gsonProvider);  }

  @Override
  public Retrofit get() {  return Preconditions.checkNotNull(
		  module.createRetrofit(gsonProvider.get()),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
