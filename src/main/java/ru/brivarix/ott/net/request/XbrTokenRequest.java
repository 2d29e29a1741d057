/*
 * Sends a request to the URL given by the caller, with type GET_XBR_TOKEN. A new TokenResponse
 * parses the response.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.TokenResponse;

public final class XbrTokenRequest extends BaseRequest {

    public XbrTokenRequest(String url) {
        super(url, RequestType.GET_XBR_TOKEN);
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new TokenResponse();
    }

}
