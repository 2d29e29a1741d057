/*
 * Singleton Func1 for flatMap that logs the episodes response and emits its data list as a single
 * item.
 */
package ru.brivarix.ott.presenter.megogo;

import android.util.Log;

import ru.brivarix.ott.net.responses.MegogoVideoEpisodesResponse;

import rx.Observable;
import rx.functions.Func1;

final class EpisodesMapper implements Func1 {
    private static final EpisodesMapper INSTANCE = new EpisodesMapper();

    private EpisodesMapper() { }

    public static Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        MegogoVideoEpisodesResponse response = (MegogoVideoEpisodesResponse)o;
        Log.println(Log.ASSERT, "response", response.toString());
        // Unlike VideoListMapper, this does not inspect the response code; data is passed on as it
        // is.
        return Observable.just(response.data);
    }
}
