package ru.brivarix.ott.presenter.megogo;

import android.util.Log;

import java.util.List;

import ru.brivarix.ott.model.megogo.MegogoVideo;
import ru.brivarix.ott.net.responses.MegogoVideoListResponse;

import rx.Observable;
import rx.functions.Func1;

final class SearchResultMapper implements Func1 {
    private static final SearchResultMapper INSTANCE = new SearchResultMapper();

    private SearchResultMapper() { }

    public static Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        // Expects a MegogoVideoListResponse; the same response type serves the list loader.
        MegogoVideoListResponse response = (MegogoVideoListResponse)o;
        Log.println(Log.ASSERT, "response",  response.toString());
        int code = response.code;
        if (code != 0) return Observable.error(new IllegalStateException(response.message));
        List<MegogoVideo> result =  response.data.video_list;
        return Observable.just((Object) result);
    }
}
