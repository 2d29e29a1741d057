package ru.brivarix.ott.fragments.megogo;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.megogo.presenter.VideoListPresenter;

/**
 * Tells the MVP library which presenters MegogoVideoListTab has: the paged video list.
 */
public final class MegogoVideoListTabPresenterBinder extends PresenterBinder<MegogoVideoListTab> {
    @Override
    public final List<PresenterField<MegogoVideoListTab>> getPresenterFields() {
        List<PresenterField<MegogoVideoListTab>> presenters = new ArrayList<>();
        // The name "presenter" matches the field that bind sets. LOCAL with a null tag ties this
        // presenter to this tab instance alone.
        presenters.add(new PresenterField<MegogoVideoListTab>("presenter", PresenterType.LOCAL, null, VideoListPresenter.class) {
            @Override
            public MvpPresenter<?> providePresenter(MegogoVideoListTab delegate) {
                return new VideoListPresenter();
            }

            @Override
            public void bind(MegogoVideoListTab delegate, MvpPresenter presenter) {
                // This sets the field directly, so MegogoVideoListTab.presenter must stay visible
                // to this package.
                delegate.presenter = (VideoListPresenter) presenter;
            }
        });
        return presenters;
    }
}
