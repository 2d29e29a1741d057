/*
 * Dagger members injector for SeasonsPresenter, made through create with one ConfigSource
 * provider.
 */
package ru.brivarix.ott.megogo.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.presenter.megogo.ConfigSource;

/**
 * Injects SeasonsPresenter.configRepository, taking a fresh value from the provider on each call.
 */
public final class SeasonsPresenterMembersInjector implements MembersInjector<SeasonsPresenter> {
    /**
     * Holds true when assertions are off, which disables the constructor's null check.
     */
    private static boolean assertionsDisabled = !SeasonsPresenterMembersInjector.class.desiredAssertionStatus();
    private final Provider<ConfigSource> configRepositoryProvider;

    private SeasonsPresenterMembersInjector(Provider<ConfigSource> provider) {
        if ((!assertionsDisabled) && (provider == null))
            throw new AssertionError();
        configRepositoryProvider = provider;
    }

    public static MembersInjector<SeasonsPresenter> create(Provider<ConfigSource> provider) {
        return new SeasonsPresenterMembersInjector(provider);
    }

    @Override
    public final void injectMembers(SeasonsPresenter presenter) {
        // Rejects a null target before asking the provider for anything.
        if (presenter == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        // Without this assignment requestSeasons would dereference a null configRepository.
        presenter.configRepository = configRepositoryProvider.get();
    }
}
