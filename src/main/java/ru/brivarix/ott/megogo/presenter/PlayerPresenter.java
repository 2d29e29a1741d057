/*
 * Presenter for the player error view; its constructor hands itself to the application's component
 * for member injection.
 */
package ru.brivarix.ott.megogo.presenter;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.presenter.BasePresenter;

public class PlayerPresenter extends BasePresenter<com.google.android.exoplayer2.b.h.PlayerErrorView> {
    public PlayerPresenter() {
        BeelineApplication.getAppComponent().inject(this);
    }
}
