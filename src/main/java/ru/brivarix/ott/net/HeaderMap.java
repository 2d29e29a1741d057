/*
 * Gathers response header names and values into one map, taken either from a URLConnection or from
 * an Apache Header array. A later value for the same name replaces the earlier one.
 */
package ru.brivarix.ott.net;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class HeaderMap {
    private Map<String, String> headers = new HashMap<String, String>();

    public void readHeaders(URLConnection connection) {
        String key;
        // The index starts at 1 because index 0 of a URLConnection is the status line, which has
        // no key. The loop ends at the first null key.
        for (int i = 1; (key = connection.getHeaderFieldKey(i)) != null; i++) {
            headers.put(key, connection.getHeaderField(i));
        }
    }

    public void addHeaders(Header[] headers) {
        for (Header header : headers)
            this.headers.put(header.getName(), header.getValue());
    }

    /**
     * The lookup is exact and case-sensitive, so "location" does not find a header stored as
     * "Location". It returns null when the header is absent.
     */
    public String getHeader(String key) {
        return headers.get(key);
    }
}
