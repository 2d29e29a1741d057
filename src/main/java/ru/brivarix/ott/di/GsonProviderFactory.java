/*
 * Provider of a Gson built with serializeNulls, so null fields are written as JSON nulls instead
 * of being left out; each get() builds a new Gson, and the component shares one through
 * DoubleCheck.
 */
package ru.brivarix.ott.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class GsonProviderFactory implements Provider<Gson> {
  private final RetrofitModule module;

  private GsonProviderFactory(RetrofitModule module) {  assert module != null;
    this.module = module;
  }

  public static Provider<Gson> create(RetrofitModule module) {
    return new GsonProviderFactory(module);  }

  @Override
  public Gson get() {  return Preconditions.checkNotNull(
		  new GsonBuilder()
            .serializeNulls()
            .create(),
		  "Cannot return null from a non-@Nullable @Provides method");
  }

}
