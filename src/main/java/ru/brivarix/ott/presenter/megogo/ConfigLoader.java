package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.utils.AsyncTask;

public final class ConfigLoader extends BeelineProxyBase implements ConfigSource {
    @Override
    public rx.Completable getConfiguration() {
        String sso = SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData().ssoIdentity;
        // Side effects of the mapped response run on the background scheduler, and the result is
        // wrapped in rx.Completable.
        return rx.Completable.fromObservable(api.configuration(sso).compose(AsyncTask.BackgroundScheduler.get()).map(ConfigMapper.getInstance()));
    }
}
