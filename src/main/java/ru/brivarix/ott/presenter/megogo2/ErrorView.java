package ru.brivarix.ott.presenter.megogo2;

import com.arellomobile.mvp.MvpView;

/**
 * Shared error contract for the screens in this package; each view interface extends it so every
 * view state can replay the two error commands.
 */
public interface ErrorView extends MvpView {
    void showInternalServerError();
    void showNoInternetConnection();
}
