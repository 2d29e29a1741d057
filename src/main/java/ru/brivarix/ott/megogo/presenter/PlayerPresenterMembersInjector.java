/*
 * Dagger members injector for PlayerPresenter, built only through create with one provider of
 * EpisodesSource.
 */
package ru.brivarix.ott.megogo.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.presenter.megogo.EpisodesSource;

public final class PlayerPresenterMembersInjector implements MembersInjector<PlayerPresenter> {
    /**
     * True when assertions are off for this class, which skips the constructor's null check on the
     * provider.
     */
    private static boolean assertionsDisabled = !PlayerPresenterMembersInjector.class.desiredAssertionStatus();
    private final Provider<EpisodesSource> videosRepositoryProvider;

    private PlayerPresenterMembersInjector(Provider<EpisodesSource> provider) {
        if ((!assertionsDisabled) && (provider == null))
            throw new AssertionError();
        videosRepositoryProvider = provider;
    }

    public static MembersInjector<PlayerPresenter> create(Provider<EpisodesSource> provider) {
        return new PlayerPresenterMembersInjector(provider);
    }

    @Override
    public final void injectMembers(PlayerPresenter presenter) {
        // A null presenter fails at once with NullPointerException, before the provider is
        // touched.
        if (presenter == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        videosRepositoryProvider.get();
    }
}
