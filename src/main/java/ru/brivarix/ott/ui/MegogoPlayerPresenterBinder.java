/*
 * Tells the MVP library how to create and attach MegogoPlayerActivity's presenter. It returns one
 * field description: providePresenter makes a new StreamPresenter, and bind stores it in the
 * activity's package-visible presenter field.
 */
package ru.brivarix.ott.ui;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.megogo.presenter.StreamPresenter;

/**
 * Tells the MVP library which presenters MegogoPlayerActivity has: the stream.
 */
public final class MegogoPlayerPresenterBinder extends PresenterBinder<MegogoPlayerActivity> {
    @Override
    public final List<PresenterField<MegogoPlayerActivity>> getPresenterFields() {
        List<PresenterField<MegogoPlayerActivity>> presenters = new ArrayList<>();
        // The name "presenter" must match the activity field that bind assigns.
        presenters.add(new PresenterField<MegogoPlayerActivity>("presenter", PresenterType.LOCAL, null, StreamPresenter.class) {
            @Override
            public MvpPresenter<?> providePresenter(MegogoPlayerActivity delegate) {
                return new StreamPresenter();
            }

            @Override
            public void bind(MegogoPlayerActivity delegate, MvpPresenter presenter) {
                // The cast holds because providePresenter only makes a StreamPresenter.
                delegate.presenter = (StreamPresenter) presenter;
            }
        });
        return presenters;
    }
}
