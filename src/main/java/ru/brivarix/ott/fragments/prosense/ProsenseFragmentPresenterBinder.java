/*
 * Registers the single presenter field of ProsenseFragment with the MVP library. The library calls
 * providePresenter to make a video.presenter.VideoListPresenter and bind to store it in the
 * fragment.
 */
package ru.brivarix.ott.fragments.prosense;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.video.presenter.VideoListPresenter;

/**
 * Tells the MVP library which presenters ProsenseFragment has: the VR video lists.
 */
public final class ProsenseFragmentPresenterBinder extends PresenterBinder<ProsenseFragment> {
    @Override
    public final List<PresenterField<ProsenseFragment>> getPresenterFields() {
        List<PresenterField<ProsenseFragment>> presenters = new ArrayList<>();
        // The name "presenter" and the cast in bind tie this entry to that field. LOCAL with a
        // null tag leaves the presenter's scope and key to the library defaults, and each new
        // presenter comes from the no-argument constructor.
        presenters.add(new PresenterField<ProsenseFragment>("presenter", PresenterType.LOCAL, null, VideoListPresenter.class) {
            @Override
            public MvpPresenter<?> providePresenter(ProsenseFragment delegate) {
                return new VideoListPresenter();
            }

            @Override
            public void bind(ProsenseFragment delegate, MvpPresenter presenter) {
                delegate.presenter = (VideoListPresenter) presenter;
            }
        });
        return presenters;
    }
}
