package ru.brivarix.ott.ui;

import com.arellomobile.mvp.f;
import com.arellomobile.mvp.i;
import com.arellomobile.mvp.presenter.PresenterType;
import com.arellomobile.mvp.presenter.a_2;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.video.presenter.VideoInfoPresenter;

/**
 * Tells the MVP library which presenters ProsenseDetailsInfoActivity has; here exactly one.
 */
public final class ProsenseDetailsPresenterBinder extends i<ProsenseDetailsInfoActivity> {
    @Override
    public final List<a_2<ProsenseDetailsInfoActivity>> a() {
        List<a_2<ProsenseDetailsInfoActivity>> presenters = new ArrayList();
        presenters.add(new ProsenseDetailsPresenterProvider());
        return presenters;
    }

    public final class ProsenseDetailsPresenterProvider extends a_2 {
        public ProsenseDetailsPresenterProvider() {
            // The tag and class must match the activity field filled in below; a local presenter
            // belongs to this view alone.
            super("mPresenter", PresenterType.LOCAL, null, VideoInfoPresenter.class);
        }

        @Override
        public final f a(Object delegate) {
            // A new presenter each time the library asks; keeping one across view recreation is
            // left to the library.
            return new VideoInfoPresenter();
        }

        @Override
        public final void a(Object delegate, f presenter) {
            ((ProsenseDetailsInfoActivity) delegate).presenter = (VideoInfoPresenter) presenter;
        }
    }
}
