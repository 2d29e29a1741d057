/*
 * Requests the manifest from ServiceConfig.manifestUrl. Unlike the other requests shown, the
 * parser comes from DataManifest2.getInstance() rather than from a constructor call.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.ResponseParser;

public final class ManifestRequest extends BaseRequest {

    public ManifestRequest() {
        super(ru.brivarix.ott.net.ServiceConfig.manifestUrl, RequestType.GET_MANIFEST);
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    @Override
    public final ResponseParser createResponseParser() {
        return DataManifest2.getInstance();
    }

}
