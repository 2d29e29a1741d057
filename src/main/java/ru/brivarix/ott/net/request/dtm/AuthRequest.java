/*
 * Builds GET authentication requests under the given base URL, inserting a slash when it lacks
 * one. One constructor sends an xbrToken with JSON Accept and Content-Type headers; the other
 * sends login and password with no extra headers. Both parse with TokenCtnResponse.
 */
package ru.brivarix.ott.net.request.dtm;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.a.TokenCtnResponse;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.BaseRequest;

public final class AuthRequest extends BaseRequest {
	
    public AuthRequest(String url, String xbrToken) {
    	super(BaseRequest.Method.GET, RequestType.DTM_XBR_AUTH, url + (url.endsWith("/") ? "" : "/") + "api/1.0/xbrAuth?");
    	addParam("xbrToken", xbrToken);
    	addHeader("Accept", "application/json");
    	addHeader("Content-Type", "application/json");
    }
	
	 public AuthRequest(String url, String login, String password) {
		super(BaseRequest.Method.GET, RequestType.DTM_AUTH, url + (url.endsWith("/") ? "" : "/") + "api/1.0/auth?");

		// GET puts these into the URL, so a space in either value is encoded as "+".
		addParam("login", login);
		addParam("password", password);
	}

	@Override
	public final ResponseParser createResponseParser() {
		return new TokenCtnResponse();
	}
	
	@Override
	final public int getResultType() {
		return 1;
	}
}
