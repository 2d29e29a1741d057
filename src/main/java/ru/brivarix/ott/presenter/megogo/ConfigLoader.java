package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.utils.AsyncTask;

public final class ConfigLoader extends BeelineProxyBase implements ConfigSource {
    @Override
    public rx.a_2 getConfiguration() {
        String sso = SimpleResourceManager.getInstance(BeelineApplication.getContext()).getUser().ssoIdentity;
        // Side effects of the mapped response run on the background scheduler, and the result is
        // wrapped in rx.a_2.
        return rx.a_2.a(api.configuration(sso).c(AsyncTask.BackgroundScheduler.get()).b(ConfigMapper.getInstance()));
    }
}
