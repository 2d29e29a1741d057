/*
 * Supplies the MVP library with the one presenter field of MegogoSearchActivity. It returns a list
 * holding a single PresenterField that creates a VideoSearchPresenter when one is needed and
 * writes it into the activity's presenter field.
 */
package ru.brivarix.ott.ui;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.megogo.presenter.VideoSearchPresenter;

/**
 * Tells the MVP library which presenters MegogoSearchActivity has: the search.
 */
public final class MegogoSearchPresenterBinder extends PresenterBinder<MegogoSearchActivity> {
    @Override
    public final List<PresenterField<MegogoSearchActivity>> getPresenterFields() {
        List<PresenterField<MegogoSearchActivity>> presenters = new ArrayList<>();
        // The field is LOCAL with a null tag. The name "presenter" matches the activity field that
        // bind assigns.
        presenters.add(new PresenterField<MegogoSearchActivity>("presenter", PresenterType.LOCAL, null, VideoSearchPresenter.class) {
            @Override
            public MvpPresenter<?> providePresenter(MegogoSearchActivity delegate) {
                return new VideoSearchPresenter();
            }

            @Override
            public void bind(MegogoSearchActivity delegate, MvpPresenter presenter) {
                // The cast is needed because bind receives the raw MvpPresenter type. The
                // activity's field must be visible from this package and typed
                // VideoSearchPresenter for this line to compile.
                delegate.presenter = (VideoSearchPresenter) presenter;
            }
        });
        return presenters;
    }
}
