package ru.brivarix.ott.video.api;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.net.requests_retrofit.ProsenseBeelineProxyNetApi;

/**
 * Useful holder to easy inject Proxy API into any class.
 */
public class ProxyApiHolder {

    /**
     * Filled by the app component during the constructor, so subclasses can use it from their own
     * constructors onward.
     */
    ProsenseBeelineProxyNetApi api;

    public ProxyApiHolder() {
        // Injection runs before any subclass constructor body, so VideoApiImpl never sees a null
        // api unless the provider returns null.
        BeelineApplication.getAppComponent().inject(this);
    }

}
