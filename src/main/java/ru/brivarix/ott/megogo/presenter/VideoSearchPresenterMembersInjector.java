/*
 * Dagger members injector that sets VideoSearchPresenter.videoSearchRepository from one
 * SearchSource provider, obtained through create.
 */
package ru.brivarix.ott.megogo.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.presenter.megogo.SearchSource;

public final class VideoSearchPresenterMembersInjector implements MembersInjector<VideoSearchPresenter> {
    /**
     * True when assertions are off; then a null provider passes the constructor unchecked.
     */
    private static boolean assertionsDisabled = !VideoSearchPresenterMembersInjector.class.desiredAssertionStatus();
    private final Provider<SearchSource> videoSearchRepositoryProvider;

    private VideoSearchPresenterMembersInjector(Provider<SearchSource> provider) {
        if ((!assertionsDisabled) && (provider == null))
            throw new AssertionError();
        videoSearchRepositoryProvider = provider;
    }

    public static MembersInjector<VideoSearchPresenter> create(Provider<SearchSource> provider) {
        return new VideoSearchPresenterMembersInjector(provider);
    }

    @Override
    public final void injectMembers(VideoSearchPresenter presenter) {
        // Rejects a null target with NullPointerException.
        if (presenter == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        // A value is taken from the provider on every injection; search depends on this field
        // being set.
        presenter.videoSearchRepository = videoSearchRepositoryProvider.get();
    }
}
