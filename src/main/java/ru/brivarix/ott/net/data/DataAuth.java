/*
 * Turns an authorization JSON reply into a status, an optional error message and, on success, a
 * set of account and device flags. parseString reads the "result" object and maps its "status"
 * through AuthError.fromString. Only when that gives OK does it fill a fresh AuthResourceData,
 * pass an HLS cookie to the DataMDSToken singleton and pass a trimmed number to AccountHelper.
 * When "result" is absent only errorMessage is set. parseStream does nothing, so callers must pass
 * the reply as a string.
 */
package ru.brivarix.ott.net.data;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataAuth implements ResponseParser
{
    public static enum AuthError
    {
        OK,
        UNAUTHORIZED,
        WAIT,
        BLOCKED,
        DEVICES_LIMIT,
        UNKNOW;

        /**
         * Matching is exact and case-sensitive: "ok" gives OK, but "OK", null, "" or any other
         * text gives UNKNOW.
         */
        public static AuthError fromString(String str)
        {
            if (!TextUtils.isEmpty(str)) {
                switch (str) {
                    case "ok":
                        return AuthError.OK;
                    case "unauthorized":
                        return AuthError.UNAUTHORIZED;
                    case "wait":
                        return AuthError.WAIT;
                    case "blocked":
                        return AuthError.BLOCKED;
                    case "devices-limit":
                        return AuthError.DEVICES_LIMIT;
                }
            }
            return AuthError.UNKNOW;
        }
    }

    /**
     * Set only when the reply has no "result" object, from its "error" key, or "" if that key is
     * missing too.
     */
    public String errorMessage;
    /**
     * Stays null if content is null, the reply has no "result" object, or parsing fails before the
     * status is read.
     */
    public AuthError status;
    /**
     * Created only for an OK status; otherwise it keeps its previous value, which is null on a new
     * instance.
     */
    public AuthResourceData resourceData;

//--------------------------------------------------------------------------------------------------------------------

    public final boolean isOk()
    {
        return (status == AuthError.OK);
    }

//--------------------------------------------------------------------------------------------------------------------

    public static class AuthResourceData implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public String countryCode;
        public String ssoIdentity;
        public String deviceName;
        public boolean provisionDevice;
        public boolean provosionForDownload;
        public boolean hasMaster;
        public boolean hasIptv;
        public String aPin;
        public String pCon;
        public String userType;
    }

//--------------------------------------------------------------------------------------------------------------------

    @Override
    public final void parseStream(final InputStream inputStream)
    {
    }

    @Override
    public final void parseString(final String content)
    {
        try {
            if (content != null) {
                final JSONObject root         = new JSONObject(content);
                // optJSONObject gives null both when "result" is missing and when it is not an
                // object, so either case goes to the error branch.
                final JSONObject jsonResult   = root.optJSONObject("result");
                if (jsonResult != null) {
                    status = AuthError.fromString(jsonResult.optString("status"));
                    if (isOk()) {
                        resourceData = new AuthResourceData();
                        // optString and optBoolean give "" and false for missing keys, so absent
                        // fields never throw here.
                        resourceData.countryCode = jsonResult.optString("country-code");
                        resourceData.ssoIdentity = jsonResult.optString("x-mstv-sso-identity");
                        resourceData.deviceName = jsonResult.optString("x-mstv-device-name");
                        resourceData.provisionDevice = jsonResult.optBoolean("x-mstv-provision-device");
                        resourceData.provosionForDownload = jsonResult.optBoolean("x-mstv-provision-for-download");
                        resourceData.hasMaster = jsonResult.optBoolean("has-master");
                        resourceData.hasIptv = jsonResult.optBoolean("has-iptv");

                        resourceData.pCon = jsonResult.optString("pcon");
                        resourceData.aPin = jsonResult.optString("apin");

                        String hlsCookie = jsonResult.optString("hls-aes-cookie");
                        // The cookie is URL-encoded and stored with force set, so it replaces any
                        // cookie the token holder already had; if encoding or saving throws, the
                        // exception is dropped and parsing goes on.
                        if (!hlsCookie.isEmpty()) {
                            try {
                                hlsCookie = URLEncoder.encode(hlsCookie, "UTF-8");
                                DataMDSToken.getInstance().saveCookie("hls-aes-cookie=" + hlsCookie, true);
                            } catch (Exception e) {
                            }
                        }

                        // Unlike the other strings, this one falls back to "Mobile" when the key
                        // is missing.
                        resourceData.userType = jsonResult.optString("user-type", "Mobile");
                        // A null fallback lets a missing key skip the block below; a single
                        // leading 7 is cut, e.g. "7123" becomes "123" before it is passed on.
                        String xbrctn = jsonResult.optString("xbr-ctn", null);
                        if (xbrctn != null) {
                            if (xbrctn.startsWith("7"))  xbrctn = xbrctn.substring(1);
                            com.arellomobile.mvp.AccountHelper.setXbrCtn(xbrctn);
                        }
                    }

                } else {
                    errorMessage = root.optString("error");
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops parsing here, and fields already assigned keep their values.
            e.printStackTrace();
        }
    }
}
