/*
 * Dagger members injector for VideoInfoPresenter: each injectMembers call copies a value from the
 * wrapped Provider into the presenter's package-private api field.
 */
package ru.brivarix.ott.video.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.brivarix.ott.video.api.VideoApi;

public final class VideoInfoPresenter_MembersInjector implements MembersInjector<VideoInfoPresenter> {
    /**
     * True when assertions are off for this class, so the null check on the provider runs only
     * when assertions are enabled.
     */
    private static boolean assertionsDisabled
            = !VideoInfoPresenter_MembersInjector.class.desiredAssertionStatus();
    private final Provider<VideoApi> apiProvider;

    private VideoInfoPresenter_MembersInjector(Provider<VideoApi> apiProvider) {
        if ( !assertionsDisabled ) {
            if ( apiProvider == null ) {
                throw new AssertionError();
            }
        }
        this.apiProvider = apiProvider;
    }

    public static MembersInjector<VideoInfoPresenter> create(Provider<VideoApi> apiProvider) {
        return new VideoInfoPresenter_MembersInjector(apiProvider);
    }

    @Override
    public final void injectMembers(VideoInfoPresenter instance) {
        if ( instance == null ) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked anew on every injection.
        instance.api = this.apiProvider.get();
    }

}
