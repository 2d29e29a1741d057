/*
 * Registers the single presenter field of MegogoFragment with the MVP library. The library calls
 * providePresenter to make a SeasonsPresenter and bind to store it in the fragment.
 */
package ru.brivarix.ott.fragments.megogo;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

import ru.brivarix.ott.megogo.presenter.SeasonsPresenter;

/**
 * Tells the MVP library which presenters MegogoFragment has: the configuration loader.
 */
public final class MegogoFragmentPresenterBinder extends PresenterBinder<MegogoFragment> {
    @Override
    public final List<PresenterField<MegogoFragment>> getPresenterFields() {
        List<PresenterField<MegogoFragment>> presenters = new ArrayList<>();
        // The name "presenter" and the cast in bind tie this entry to that field. LOCAL with a
        // null tag leaves the presenter's scope and key to the library defaults, and each new
        // presenter comes from the no-argument constructor.
        presenters.add(new PresenterField<MegogoFragment>("presenter", PresenterType.LOCAL, null, SeasonsPresenter.class) {
            @Override
            public MvpPresenter<?> providePresenter(MegogoFragment delegate) {
                return new SeasonsPresenter();
            }

            @Override
            public void bind(MegogoFragment delegate, MvpPresenter presenter) {
                delegate.presenter = (SeasonsPresenter) presenter;
            }
        });
        return presenters;
    }
}
