/*
 * Requests ServiceConfig.pingManifestUrl. A new OffsetResponse is created as the parser each time
 * createResponseParser is called.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.OffsetResponse;
import ru.brivarix.ott.net.data.ResponseParser;

public final class PingManifestRequest extends BaseRequest {

    public PingManifestRequest() {
        super(ru.brivarix.ott.net.ServiceConfig.pingManifestUrl, RequestType.PING_MANIFEST);
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new OffsetResponse();
    }
}
