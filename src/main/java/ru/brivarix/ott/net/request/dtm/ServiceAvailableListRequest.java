/*
 * Builds a GET for the services available to one ctn under the base URL, appending a slash if
 * missing. The token is sent as a cookie, JSON Accept and Content-Type headers are added, and
 * DtmServiceResponse parses the result.
 */
package ru.brivarix.ott.net.request.dtm;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.a.DtmServiceResponse;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.BaseRequest;

public final class ServiceAvailableListRequest extends BaseRequest {
	
	public ServiceAvailableListRequest(String url, String token, String ctn) {
		super(BaseRequest.Method.GET, RequestType.DTM_SERVICE_AVAILABLE_LIST, url + (url.endsWith("/") ? "" : "/") + "api/1.0/info/serviceAvailableList?");
		setCookie("token=" + token);
		addHeader("Accept", "application/json");
		addHeader("Content-Type", "application/json");
		addParam("ctn", ctn);
	}

	@Override
	public final ResponseParser createResponseParser() {
		return new DtmServiceResponse();
	}
	
	@Override
	public final int getResultType() {
		return 1;
	}
}
