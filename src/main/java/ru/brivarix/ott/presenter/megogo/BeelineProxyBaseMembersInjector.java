/*
 * Dagger members injector that sets the package-private api field of a BeelineProxyBase from a
 * provider; create is the only way to build one.
 */
package ru.brivarix.ott.presenter.megogo;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.net.requests_retrofit.MegogoBeelineProxyNetApi;

public final class BeelineProxyBaseMembersInjector implements MembersInjector<BeelineProxyBase> {
  private final Provider<MegogoBeelineProxyNetApi> apiProvider;

  private BeelineProxyBaseMembersInjector(Provider<MegogoBeelineProxyNetApi> apiProvider) {
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(BeelineProxyBase instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider afresh on each injection; whether the instance is shared depends on the
    // provider's binding.
    instance.api = apiProvider.get();
  }

  public static MembersInjector<BeelineProxyBase> create(
      Provider<MegogoBeelineProxyNetApi> apiProvider) {
    return new BeelineProxyBaseMembersInjector(apiProvider);
  }
}
