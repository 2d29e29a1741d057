/*
 * Builds a PUT to the service activation endpoint under the given base URL, adding a slash if it
 * is missing. ctn and serviceName go into the query string after the trailing "?", the token
 * travels as a "token=" cookie, and RequestIdResponse parses the reply.
 */
package ru.brivarix.ott.net.request.dtm;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.a.RequestIdResponse;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.BaseRequest;

public final class ActivateRequest extends BaseRequest {

		public ActivateRequest(String url, String token, String ctn, String serviceName) {
		super(BaseRequest.Method.PUT, RequestType.DTM_ACTIVATE,url + (url.endsWith("/") ? "" : "/") + "api/1.0/request/serviceActivate?");
		setCookie("token=" + token);
		addHeader("Accept", "application/json");
		addHeader("Content-Type", "application/json");
		addParam("ctn", ctn);
		addParam("serviceName", serviceName);
	}

	@Override
	public final ResponseParser createResponseParser() {
		return new RequestIdResponse();
	}
	
	@Override
	public final int getResultType() {
		return 1;
	}
}
