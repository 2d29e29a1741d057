/*
 * Singleton Func1 used by VideoSearcher's flatMap. It logs the list response, then emits either
 * its video list or an error.
 */
package ru.brivarix.ott.presenter.megogo;

import android.util.Log;

import ru.brivarix.ott.net.responses.MegogoVideoListResponse;

import rx.Observable;
import rx.functions.Func1;

final class SearchResultMapper implements Func1 {
    private static final SearchResultMapper INSTANCE = new SearchResultMapper();

    private SearchResultMapper() { }

    public static Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        MegogoVideoListResponse response = (MegogoVideoListResponse)o;
        Log.println(Log.ASSERT, "response",  response.toString());
        // Any nonzero code, for example 1, ends the stream with an IllegalStateException carrying
        // the server message; only code 0 reaches data.video_list.
        if (response.code != 0) return Observable.error(new IllegalStateException(response.message));
        return Observable.just(response.data.video_list);
    }
}
