/*
 * Dagger members injector that fills StreamPresenter.streamRepository from one StreamSource
 * provider, built through create.
 */
package ru.brivarix.ott.megogo.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.presenter.megogo.StreamSource;

public final class StreamPresenterMembersInjector implements MembersInjector<StreamPresenter> {
    /**
     * True when assertions are off, so a null provider is then accepted without error.
     */
    private static boolean assertionsDisabled = !StreamPresenterMembersInjector.class.desiredAssertionStatus();
    private final Provider<StreamSource> streamRepositoryProvider;

    private StreamPresenterMembersInjector(Provider<StreamSource> provider) {
        if ((!assertionsDisabled) && (provider == null))
            throw new AssertionError();
        streamRepositoryProvider = provider;
    }

    public static MembersInjector<StreamPresenter> create(Provider<StreamSource> provider) {
        return new StreamPresenterMembersInjector(provider);
    }

    @Override
    public final void injectMembers(StreamPresenter presenter) {
        // A null target throws NullPointerException.
        if (presenter == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        // Takes a value from the provider on each injection; requestStreamInfo relies on this
        // field.
        presenter.streamRepository = streamRepositoryProvider.get();
    }
}
