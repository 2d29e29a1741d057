/*
 * Dagger members injector for VideoDetailsPresenter that fills its four source fields from four
 * providers passed to create. The create and constructor order is video info, stream, episodes,
 * config, which differs from the field declaration order, so callers must pass providers in the
 * parameter order.
 */
package ru.brivarix.ott.megogo.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.presenter.megogo.ConfigSource;
import ru.brivarix.ott.presenter.megogo.EpisodesSource;
import ru.brivarix.ott.presenter.megogo.StreamSource;
import ru.brivarix.ott.presenter.megogo.VideoInfoSource;

public final class VideoDetailsPresenterMembersInjector implements MembersInjector<VideoDetailsPresenter> {
    /**
     * True when assertions are off; the constructor's null checks then never throw.
     */
    private static boolean assertionsDisabled = !VideoDetailsPresenterMembersInjector.class.desiredAssertionStatus();
    private final Provider<ConfigSource> configRepositoryProvider;
    private final Provider<StreamSource> streamRepositoryProvider;
    private final Provider<EpisodesSource> videosRepositoryProvider;
    private final Provider<VideoInfoSource> videoInfoRepositoryProvider;

    private VideoDetailsPresenterMembersInjector(Provider<VideoInfoSource> videoInfoProvider,
                                                 Provider<StreamSource> streamProvider,
                                                 Provider<EpisodesSource> episodesProvider,
                                                 Provider<ConfigSource> configProvider) {
        // Each provider is checked just before its assignment, so with assertions on a null
        // argument stops construction at that point.
        if (!assertionsDisabled && videoInfoProvider == null)
            throw new AssertionError();
        videoInfoRepositoryProvider = videoInfoProvider;
        if (!assertionsDisabled && streamProvider == null)
            throw new AssertionError();
        streamRepositoryProvider = streamProvider;
        if (!assertionsDisabled && episodesProvider == null)
            throw new AssertionError();
        videosRepositoryProvider = episodesProvider;
        if (!assertionsDisabled && configProvider == null)
            throw new AssertionError();
        configRepositoryProvider = configProvider;
    }

    public static MembersInjector<VideoDetailsPresenter> create(Provider<VideoInfoSource> videoInfoProvider, Provider<StreamSource> streamProvider, Provider<EpisodesSource> episodesProvider, Provider<ConfigSource> configProvider) {
        return new VideoDetailsPresenterMembersInjector(videoInfoProvider, streamProvider, episodesProvider, configProvider);
    }

    @Override
    public final void injectMembers(VideoDetailsPresenter presenter) {
        // A null target throws NullPointerException before any provider is asked.
        if (presenter == null)
            throw new NullPointerException("Cannot inject members into a null reference");
        // Each field gets its own get call on every injection, in the order video info, stream,
        // episodes, config.
        presenter.videoInfoRepository = videoInfoRepositoryProvider.get();
        presenter.streamRepository = streamRepositoryProvider.get();
        presenter.videosRepository = videosRepositoryProvider.get();
        presenter.configRepository = configRepositoryProvider.get();
    }
}
