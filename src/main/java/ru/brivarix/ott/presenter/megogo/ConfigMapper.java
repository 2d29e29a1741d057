/*
 * Singleton Func1 that ConfigLoader applies through map. It logs at ASSERT priority whether the
 * MegogoConfigResponse and its data arrived, hands the data to GenreFormatter.setConfig, and
 * returns the response unchanged.
 */
package ru.brivarix.ott.presenter.megogo;

import android.util.Log;

import ru.brivarix.ott.net.responses.MegogoConfigResponse;
import ru.brivarix.ott.utils.GenreFormatter;

import rx.functions.Func1;

final class ConfigMapper implements Func1 {
    private static final ConfigMapper INSTANCE = new ConfigMapper();

    private ConfigMapper() { }

    public static Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        MegogoConfigResponse configResponse = (MegogoConfigResponse)o;
        String tag = "----------------";
        if (configResponse == null) Log.println(Log.ASSERT,tag, "requestConfig configResponse == null");
        else {
            Log.println(Log.ASSERT,tag, "requestConfig configResponse != null");
            if (configResponse.data == null) Log.println(Log.ASSERT,tag, "requestConfig configResponse.data == null");
            else Log.println(Log.ASSERT,tag, "requestConfig configResponse.data != null");
        }

        // This call is the mapper's real effect, because the Completable built from the stream
        // discards the returned value.
        GenreFormatter.setConfig(configResponse.data);
        return configResponse;
    }
}
