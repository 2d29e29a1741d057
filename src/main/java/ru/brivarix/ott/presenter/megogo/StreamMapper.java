/*
 * Singleton Func1 for flatMap that logs the stream response and emits its data as one item.
 */
package ru.brivarix.ott.presenter.megogo;

import android.util.Log;

import ru.brivarix.ott.net.responses.MegogoStreamResponse;

import rx.Observable;
import rx.functions.Func1;

final class StreamMapper implements Func1 {
    private static final StreamMapper INSTANCE = new StreamMapper();

    private StreamMapper() { }

    public static Func1 getInstance() { return INSTANCE; }

    @Override
    public Object call(Object o) {
        MegogoStreamResponse response = (MegogoStreamResponse)o;
        // The response code is not consulted, so whatever data holds is emitted.
        Log.println(Log.ASSERT, "response",  response.toString());
        // ToDo сделать error
        return Observable.just(response.data);
    }
}
