/*
 * Dagger members injector that sets VideoListPresenter.videoListRepository from a single
 * VideoListSource provider, created through create.
 */
package ru.brivarix.ott.megogo.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.presenter.megogo.VideoListSource;

public final class VideoListPresenterMembersInjector implements MembersInjector<VideoListPresenter> {
    /**
     * True when assertions are off, which turns off the provider null check in the constructor.
     */
    private static boolean assertionsDisabled = !VideoListPresenterMembersInjector.class.desiredAssertionStatus();
    private final Provider<VideoListSource> videoListRepositoryProvider;

    private VideoListPresenterMembersInjector(Provider<VideoListSource> provider) {
        if ((!assertionsDisabled) && (provider == null))
            throw new AssertionError();
        videoListRepositoryProvider = provider;
    }

    public static MembersInjector<VideoListPresenter> create(Provider<VideoListSource> provider) {
        return new VideoListPresenterMembersInjector(provider);
    }

    @Override
    public final void injectMembers(VideoListPresenter presenter) {
        // A null target fails with NullPointerException.
        if (presenter == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        // Without this, requestVideoList would hit a null repository when it loads a page from the
        // web.
        presenter.videoListRepository = videoListRepositoryProvider.get();
    }
}
