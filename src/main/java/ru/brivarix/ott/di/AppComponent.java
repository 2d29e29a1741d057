/*
 * Declares the injection entry points of the app's object graph: each inject overload fills the
 * injected fields of one presenter, API base or holder type, and DaggerAppComponent implements
 * every overload with a members injector built from its providers. Two overloads take different
 * classes both named VideoListPresenter, so the second one is written with its full package name.
 */
package ru.brivarix.ott.di;

import ru.brivarix.ott.presenter.megogo.BeelineProxyBase;
import ru.brivarix.ott.presenter.megogo.NativeApiBase;
import ru.brivarix.ott.megogo.presenter.PlayerPresenter;
import ru.brivarix.ott.megogo.presenter.SeasonsPresenter;
import ru.brivarix.ott.megogo.presenter.StreamPresenter;
import ru.brivarix.ott.megogo.presenter.VideoDetailsPresenter;
import ru.brivarix.ott.megogo.presenter.VideoListPresenter;
import ru.brivarix.ott.megogo.presenter.VideoSearchPresenter;
import ru.brivarix.ott.video.api.ProxyApiHolder;
import ru.brivarix.ott.video.presenter.VideoInfoPresenter;

public interface AppComponent {

    void inject(BeelineProxyBase instance);

    void inject(NativeApiBase instance);

    void inject(VideoDetailsPresenter instance);

    void inject(SeasonsPresenter instance);

    void inject(PlayerPresenter instance);

    void inject(VideoSearchPresenter instance);

    void inject(StreamPresenter instance);

    void inject(VideoListPresenter instance);

    void inject(ProxyApiHolder instance);

    void inject(VideoInfoPresenter instance);

    void inject(ru.brivarix.ott.video.presenter.VideoListPresenter instance);
}
