package ru.brivarix.ott.net.data;

import ru.brivarix.ott.net.HeaderMap;

/**
 * A parser that also wants the response headers; NetResponse hands them over after the body.
 */
public interface ResultListener {

    /**
     * Called once parsing has finished, so the parsed fields are already set.
     */
    void onResult(HeaderMap headers);
}
