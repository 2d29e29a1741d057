/*
 * Base class whose constructor asks the application component to inject it.
 */
package ru.brivarix.ott.presenter.megogo;

import ru.brivarix.ott.BeelineApplication;

public abstract class NativeApiBase extends ApiBase{

    public NativeApiBase() {
        BeelineApplication.getAppComponent().inject(this);
    }
}
