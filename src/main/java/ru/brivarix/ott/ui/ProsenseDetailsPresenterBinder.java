/*
 * Describes to the MVP library the one presenter that ProsenseDetailsInfoActivity holds.
 * getPresenterFields returns a single provider. That provider registers a local-scoped, untagged
 * VideoInfoPresenter field, builds a new presenter whenever the library asks for one, and writes
 * it into the activity's presenter field.
 */
package ru.brivarix.ott.ui;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.video.presenter.VideoInfoPresenter;

public final class ProsenseDetailsPresenterBinder extends PresenterBinder<ProsenseDetailsInfoActivity> {
    @Override
    public final List<PresenterField<ProsenseDetailsInfoActivity>> getPresenterFields() {
        List<PresenterField<ProsenseDetailsInfoActivity>> presenters = new ArrayList();
        presenters.add(new ProsenseDetailsPresenterProvider());
        return presenters;
    }

    public final class ProsenseDetailsPresenterProvider extends PresenterField {
        public ProsenseDetailsPresenterProvider() {
            // Arguments are the field name, its scope, no tag, and the presenter class.
            super("mPresenter", PresenterType.LOCAL, null, VideoInfoPresenter.class);
        }

        @Override
        public final MvpPresenter providePresenter(Object delegate) {
            return new VideoInfoPresenter();
        }

        /**
         * Casts both arguments, so a delegate or presenter of any other type throws
         * ClassCastException.
         */
        @Override
        public final void bind(Object delegate, MvpPresenter presenter) {
            ((ProsenseDetailsInfoActivity) delegate).presenter = (VideoInfoPresenter) presenter;
        }
    }
}
