package ru.brivarix.ott.presenter.megogo;

import android.util.Log;

import ru.brivarix.ott.net.responses.MegogoVideoInfoResponse;

import rx.Observable;
import rx.functions.Func1;

final class VideoInfoMapper implements Func1 {
    private static final VideoInfoMapper INSTANCE = new VideoInfoMapper();

    private VideoInfoMapper() { }

    public static Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        // The input must be a MegogoVideoInfoResponse, or the cast throws ClassCastException.
        MegogoVideoInfoResponse response = (MegogoVideoInfoResponse)o;
        Log.println(Log.ASSERT, "++++++++++++++response", response.toString());
        // The response code is never checked, so error responses still emit their data,
        // which may be null.
        return Observable.just(response.data);
    }
}
