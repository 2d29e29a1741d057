/*
 * Keeps the MDS tokens, a cookie, the token lifetime and the last error in one process-wide
 * instance. fromResponse reads them from response headers, keeps them in memory and writes
 * encrypted copies to the "token" preferences. getToken and loadCookie read the stored copies back
 * and fall back to the in-memory values. Every static path returns the same INSTANCE, so each
 * fromResponse call overwrites the values set by earlier calls.
 */
package ru.brivarix.ott.net.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.net.HeaderMap;
import ru.brivarix.ott.utils.CryptoUtils;
import ru.brivarix.ott.utils.ErrorType;

public class DataMDSToken implements Serializable
{
    private static final long serialVersionUID = 4L;

    private static final DataMDSToken INSTANCE = new DataMDSToken();

//--------------------------------------------------------------------------------------------------------------------

    public final class MdsError
    {
        /**
         * The code is parsed as decimal while the checks below are written in hex, so "8192"
         * equals 0x2000; non-numeric text becomes 0xFFFF, which ends in the unknown branch.
         */
        private int errorCode;

        public MdsError(String code)
        {
            try {
                errorCode = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                errorCode = 0xFFFF;
            }
        }

        public final String getErrorMessage(Context ctx)
        {

            // Branches are tried top to bottom and the first match wins; e.g. 12345 is 0x3039,
            // which fits no branch and gets the unknown message.
            if (errorCode >= 0x2000 && errorCode <= 0x2FFF) {
                return ctx.getString(R.string.error_mds_identity_device, errorCode);

            } else if (errorCode == 0x3201) {
                return ctx.getString(R.string.error_mds_another_account, errorCode);

            } else if (errorCode == 0x3203) {
                return AppUtils.findError(ErrorType.AUTH_ACCOUNT_LIMIT).body;

            } else if ((errorCode >= 0x3000 && errorCode <= 0x3003) || (errorCode >= 0x3201 && errorCode <= 0x3202)) {
                return ctx.getString(R.string.error_mds_connection_device, errorCode);

            } else if (errorCode >= 0x4000 && errorCode <= 0x4FFF) {
                return ctx.getString(R.string.error_mds_connection_mediaroom, errorCode);

            } else if (errorCode >= 0x6000 && errorCode <= 0x6FFF) {
                return ctx.getString(R.string.error_mds_account_blocked);

            } else {
                return ctx.getString(R.string.error_mds_unknown, errorCode);
            }
        }

        /**
         * Only code 0x3200 counts as success; every other code, including the 0xFFFF fallback,
         * does not.
         */
        public final boolean isSuccess() {
            return (errorCode == 0x3200);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------

    private String tokenHttp;
    private String tokenHttps;
    private String mCookie;


    /**
     * Minutes read from ExpiresInMinutes; 0 when that header is missing or not a number.
     */
    public long lifeTimeToken;

    /**
     * Transient, so it is not serialized; null when the last response had no error header or an
     * empty one.
     */
    public transient MdsError error;


    private DataMDSToken() {
    }

    /**
     * Null or empty input gives null, which later skips storing that token; otherwise percent
     * escapes are decoded and '+' becomes a space, e.g. "a%2Bb" gives "a+b".
     */
    private static String decodeUrl(String url) {
        String desc = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                desc = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return desc;
    }

    public static DataMDSToken getInstance() {
        return INSTANCE;
    }

    /**
     * A null response changes nothing and still returns the instance.
     */
    public static DataMDSToken fromResponse(HeaderMap response, Context context) {
        if (response != null) {
            INSTANCE.tokenHttp = decodeUrl(response.getHeader("x-mstv-mds-token-http"));
            INSTANCE.tokenHttps = decodeUrl(response.getHeader("x-mstv-mds-token-https"));

            SharedPreferences prefs = context.getSharedPreferences("token", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // Each token is written and committed on its own, and nothing is removed, so a missing
            // header leaves an earlier stored value in place.
            if (INSTANCE.tokenHttp != null) {
                String token = INSTANCE.tokenHttp;

                try
                    { token = CryptoUtils.getInstance().encrypt(token); }
                catch (Exception e) {e.printStackTrace();}

                ed.putString("http", token);
                ed.commit();
            }
            if (INSTANCE.tokenHttps != null) {
                String token = INSTANCE.tokenHttps;

                try
                     { token = CryptoUtils.getInstance().encrypt(token); }
                catch (Exception e) { e.printStackTrace(); }

                ed.putString("https", token);
                ed.commit();
            }

            try {
                // Long.parseLong throws NumberFormatException for a null header as well, so a
                // missing header also gives 0.
                INSTANCE.lifeTimeToken = Long.parseLong(response.getHeader("ExpiresInMinutes"));
            } catch (NumberFormatException ex) {
                INSTANCE.lifeTimeToken = 0;
            }

            String errorDescription = response.getHeader("x-mstv-mds-error");
            if (TextUtils.isEmpty(errorDescription)) {
                errorDescription = null;
            }
            if (errorDescription != null) {
                // MdsError is an inner class, so it has to be created through an outer instance.
                INSTANCE.error = INSTANCE.new MdsError(errorDescription);
            } else {
                INSTANCE.error = null;
            }
        }

        return INSTANCE;
    }

    private String loadHttpToken() {
        String result;

        // The stored copy wins when it is present and decrypts; an empty entry, a decryption
        // failure or a null context falls back to the in-memory field.
        Context ctx = BeelineApplication.getAppContext();
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
            result = prefs.getString("http", "");
            if (result.length() > 0) {
                try
                    { return CryptoUtils.getInstance().decrypt(result);}
                catch (Exception e) { e.printStackTrace(); }
            }
        }
        return tokenHttp;
    }

    private String loadHttpsToken() {
        String result;

        Context ctx = BeelineApplication.getAppContext();
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
            result = prefs.getString("https", "");
            if (result.length() > 0) {
                try
                    { return CryptoUtils.getInstance().decrypt(result); }
                catch (Exception e) { e.printStackTrace(); }
            }
        }
        return tokenHttps;
    }

    public final String getToken(boolean isHttps)
    {
        // The HTTPS token is returned only for an authorized account; every other call gets the
        // HTTP token.
        if (isHttps && com.arellomobile.mvp.AccountHelper.isAuthorized(BeelineApplication.getAppContext())) {
            return loadHttpsToken();
        } else {
            return loadHttpToken();
        }
    }


    public final void saveCookie(String cookie, boolean force)
    {
        if (cookie == null)     return;
        if (cookie.isEmpty())   return;
        // Without force the first cookie stays; force lets a new cookie replace it, as the auth
        // parser does.
        if ((!force) && (mCookie != null))	return;

        mCookie = cookie;

        SharedPreferences prefs = BeelineApplication.getAppContext().getSharedPreferences("token", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        String value = mCookie;

        try
            {value = CryptoUtils.getInstance().encrypt(value);}
        catch (Exception e)
            {e.printStackTrace();}

        ed.putString("cookie", value);
        ed.commit();
    }

    public final String loadCookie()
    {
        Context ctx = BeelineApplication.getAppContext();
        if (ctx != null) {
            final SharedPreferences prefs = ctx.getSharedPreferences("token", Context.MODE_PRIVATE);
            final String result = prefs.getString("cookie", "");
            // Same fallback as the token loaders: the stored decrypted value first, the in-memory
            // cookie otherwise.
            if (!result.isEmpty()) {
                try
                    {return CryptoUtils.getInstance().decrypt(result);}
                catch (Exception e)
                    {e.printStackTrace();}
            }
        }
        return mCookie;
    }
}
