package ru.brivarix.ott.net.data.a;

import org.json.JSONObject;

/**
 * Reply of xbrAuth / auth: {"meta":{"code":..},"ctn":"7..","token":".."}.
 */
public final class TokenCtnResponse extends UsssResponse {

    public String ctn;
    public String token;

    @Override
    final void parseFields(JSONObject root) {
        // Either field stays null when absent, even when meta.code is 20000.
        ctn = root.optString("ctn", null);
        token = root.optString("token", null);
    }
}
