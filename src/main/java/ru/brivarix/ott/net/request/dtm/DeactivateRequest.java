/*
 * Builds a GET to the service deactivation endpoint under the base URL, adding a slash if needed;
 * unlike activation, which uses PUT, ctn and serviceName become query parameters here. The token
 * travels as a "token=" cookie, and RequestIdResponse parses the reply.
 */
package ru.brivarix.ott.net.request.dtm;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.a.RequestIdResponse;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.BaseRequest;

public final class DeactivateRequest extends BaseRequest {

		public DeactivateRequest(String url, String token, String ctn, String serviceName) {
		super(BaseRequest.Method.GET, RequestType.DTM_DEACTIVATE, url + (url.endsWith("/") ? "" : "/") + "api/1.0/request/serviceDeactivate?");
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
