/*
 * Dagger members injector for NativeApiBase, built through create. It rejects a null target and
 * asks its provider for a native api instance on each injection.
 */
package ru.brivarix.ott.presenter.megogo;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.net.requests_retrofit.MegogoNativeNetApi;

public final class NativeApiBaseMembersInjector implements MembersInjector<NativeApiBase> {
  private final Provider<MegogoNativeNetApi> apiProvider;

  private NativeApiBaseMembersInjector(Provider<MegogoNativeNetApi> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(NativeApiBase instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The instance is not stored, since NativeApiBase has no field to receive it.
    apiProvider.get();
  }

  public static MembersInjector<NativeApiBase> create(
      Provider<MegogoNativeNetApi> apiProvider) {
    return new NativeApiBaseMembersInjector(apiProvider);
  }
}
