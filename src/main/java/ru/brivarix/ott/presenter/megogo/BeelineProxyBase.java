/*
 * Base for loaders whose constructor has the application component fill in the proxy api field.
 */
package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.net.requests_retrofit.MegogoBeelineProxyNetApi;

public abstract class BeelineProxyBase extends ApiBase {
    MegogoBeelineProxyNetApi api;

    public BeelineProxyBase() {
        BeelineApplication.getAppComponent().inject(this);
    }
}
