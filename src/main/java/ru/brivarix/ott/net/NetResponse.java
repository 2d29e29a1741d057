/*
 * Holds the outcome of one HTTP request: the result code for the UI, the raw status, the parsed
 * body, the headers and any redirect data. HttpLoader creates it, passes the response stream to
 * readBody, then calls setHeaders. The body parser comes from the request, and if that parser is
 * also a ResultListener it receives the headers after parsing.
 */
package ru.brivarix.ott.net;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

import ru.brivarix.ott.net.data.ResponseParser;
import ru.brivarix.ott.net.data.ResultListener;
import ru.brivarix.ott.net.request.BaseRequest;
import ru.brivarix.ott.net.request.RequestType;

public final class NetResponse {
    public BaseRequest request;
    public int resultCode, statusCode;
    public ResponseParser data;
    public RequestType requestType;
    public String errorMessage;
    public boolean redirected;
    public String redirectUrl;

    private HeaderMap headers;

    /**
     * Starts as a success with status 200; HttpLoader overwrites statusCode and resultCode later.
     * It reads request.requestType, so the request must not be null.
     */
    public NetResponse(BaseRequest request) {
        resultCode = HttpLoader.RESULT_OK;
        statusCode = 200;
        redirected = false;
        redirectUrl = null;

        requestType = request.requestType;
        this.request = request;
    }

    /**
     * Used for responses that have no request. readBody relies on the request for its parser, so
     * it cannot be used on these.
     */
    public NetResponse() {
        resultCode = HttpLoader.RESULT_OK;
        statusCode = 200;
        redirected = false;
        redirectUrl = null;

    }

    /**
     * The request supplies both the parser and the way the body reaches it. With no parser, or
     * with a result type other than 1 or 2, the body is not read. An IOException while reading
     * sets RESULT_NETWORK_ERROR instead of propagating, so the caller still gets this response.
     */
    public final void readBody(InputStream body) throws IOException {
        data = request.createResponseParser();
        if (data != null) {
            switch (request.getResultType()) {
                // body is decoded as a UTF-8 string
                case 1:
                    try {
                        BufferedInputStream reader = new BufferedInputStream(body);
                        ByteArrayBuffer buffer = new ByteArrayBuffer(1000);
                        int count;
                        // The body is read in 16 KB chunks into a growing buffer and decoded only
                        // at the end. This keeps a multi-byte UTF-8 character from being split
                        // between chunks.
                        byte buf[] = new byte[16384];
                        while ((count = reader.read(buf)) != -1) {
                            buffer.append(buf, 0, count);
                        }
                        String responseString = new String(buffer.toByteArray(), "utf-8");
                        // An empty body is not passed to the parser, which keeps whatever state it
                        // had when it was created.
                        if (!TextUtils.isEmpty(responseString)) {
                            data.parseString(responseString);
                        }
                    } catch (IOException e) {
                        resultCode = HttpLoader.RESULT_NETWORK_ERROR;
                        e.printStackTrace();
                    }
                    break;

                // body is handed to the parser as a stream
                case 2:
                    try {
                        // The parser reads the stream itself; HttpLoader closes the stream
                        // afterwards.
                        data.parseStream(body);
                    } catch (IOException e) {
                        resultCode = HttpLoader.RESULT_NETWORK_ERROR;
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * HttpLoader calls this after readBody, so a ResultListener parser receives the headers once
     * its data has been parsed.
     */
    public final void setHeaders(HeaderMap headers) {
        this.headers = headers;
        if (data instanceof ResultListener) {
            ((ResultListener) data).onResult(headers);
        }
    }

    public final HeaderMap getHeaders() {
        return headers;
    }

}
