/*
 * A GET of type STRING_REQUEST to the given URL, read by a StringResponse parser, with result type
 * 1.
 */
package ru.brivarix.ott.net.request;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.StringResponse;

public final class StringRequest extends BaseRequest {

	public StringRequest(String url) {
		super(url, RequestType.STRING_REQUEST);
	}
	
	@Override
	public final ResponseParser createResponseParser() {
		return new StringResponse();
	}

		@Override
	public final int getResultType() {
		return 1;
	}
		
}
