/*
 * Tells the MVP library how to create and attach MegogoDetailsInfoActivity's presenter.
 * getPresenterFields returns one field description. Its providePresenter makes a new
 * VideoDetailsPresenter, and its bind stores that presenter straight into the activity's
 * package-visible presenter field. The field name and presenter class given here must match that
 * field.
 */
package ru.brivarix.ott.ui;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.megogo.presenter.VideoDetailsPresenter;

/**
 * Tells the MVP library which presenters MegogoDetailsInfoActivity has: the details.
 */
public final class MegogoDetailsPresenterBinder extends PresenterBinder<MegogoDetailsInfoActivity> {
    @Override
    public final List<PresenterField<MegogoDetailsInfoActivity>> getPresenterFields() {
        List<PresenterField<MegogoDetailsInfoActivity>> presenters = new ArrayList<>();
        // A LOCAL presenter under the field name "presenter", which must match the activity field
        // that bind sets.
        presenters.add(new PresenterField<MegogoDetailsInfoActivity>("presenter", PresenterType.LOCAL, null, VideoDetailsPresenter.class) {
            @Override
            public MvpPresenter<?> providePresenter(MegogoDetailsInfoActivity delegate) {
                return new VideoDetailsPresenter();
            }

            @Override
            public void bind(MegogoDetailsInfoActivity delegate, MvpPresenter presenter) {
                // The cast holds because providePresenter only makes a VideoDetailsPresenter.
                delegate.presenter = (VideoDetailsPresenter) presenter;
            }
        });
        return presenters;
    }
}
