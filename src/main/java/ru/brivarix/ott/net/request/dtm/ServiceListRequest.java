/*
 * Builds a GET for the service list of one ctn under the base URL, appending a slash if missing.
 * The token goes as a cookie, JSON headers are added, and ServicesResponse parses the result.
 */
package ru.brivarix.ott.net.request.dtm;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.a.ServicesResponse;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.BaseRequest;

public final class ServiceListRequest extends BaseRequest {
	
	public ServiceListRequest(String url, String token,String ctn) {
		super(BaseRequest.Method.GET, RequestType.DTM_SERVICE_LIST, url + (url.endsWith("/") ? "" : "/") + "api/1.0/info/serviceList?");
		setCookie("token=" + token);
		addHeader("Accept", "application/json");
		addHeader("Content-Type", "application/json");
		addParam("ctn", ctn);
	}

	@Override
	public final ResponseParser createResponseParser() {
		return new ServicesResponse();
	}

	@Override
	final public int getResultType() {
		return 1;
	}
	
}
