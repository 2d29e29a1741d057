/*
 * Dagger members injector for ProxyApiHolder: each injectMembers call copies a value from the
 * wrapped Provider into the holder's package-private api field.
 */
package ru.brivarix.ott.video.api;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.net.requests_retrofit.ProsenseBeelineProxyNetApi;

public final class ProxyApiHolder_MembersInjector implements MembersInjector<ProxyApiHolder> {
    /**
     * True when assertions are off for this class, so the null check on the provider runs only
     * when assertions are enabled.
     */
    private static boolean assertionsDisabled = !ProxyApiHolder_MembersInjector.class.desiredAssertionStatus();
    private final Provider<ProsenseBeelineProxyNetApi> apiProvider;

    private ProxyApiHolder_MembersInjector(Provider<ProsenseBeelineProxyNetApi> apiProvider) {
        if ( !assertionsDisabled ) {
            if ( apiProvider == null ) {
                throw new AssertionError();
            }
        }
        this.apiProvider = apiProvider;
    }

    public static MembersInjector<ProxyApiHolder> create(Provider<ProsenseBeelineProxyNetApi> apiProvider) {
        return new ProxyApiHolder_MembersInjector(apiProvider);
    }

    @Override
    public final void injectMembers(ProxyApiHolder instance) {
        if ( instance == null ) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked anew on every injection.
        instance.api = this.apiProvider.get();
    }

}
