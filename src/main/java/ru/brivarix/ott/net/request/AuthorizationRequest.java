/*
 * Builds the JSON body of a POST authorization request and supplies DataAuth as the parser for the
 * response. Both send methods start from buildDeviceInfo, which collects the device id, type,
 * description, OS version, app version and screen resolution. Each then adds its own credential
 * fields and wraps the result as {"method":"auth","params":{...}} before passing it to setBody.
 * The constructor sets no body; the body comes only from sendWithToken or sendWithCredentials.
 */
package ru.brivarix.ott.net.request;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.net.Base64Codec;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.net.data.ResponseParser;

public final class AuthorizationRequest extends BaseRequest {

    public AuthorizationRequest(String url) {
        super(Method.POST, RequestType.AUTHORIZATION, url);
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    public final void sendWithToken(Context context, String xbrToken) {
        JSONObject params = buildDeviceInfo(context);
        JSONObject body = new JSONObject();
        try {
            // The token is added to the same params object that already holds the device fields,
            // so it sits beside them under "params".
            params.put("xbr-token", xbrToken);
            body.put("method", "auth");
            body.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBody(body.toString());
    }

    @SuppressWarnings("unused")
    public final void sendWithCredentials(Context context, String username, String password) {

        JSONObject params = buildDeviceInfo(context);

        JSONObject body = new JSONObject();
        try {
            params.put("login", username);
            // The password is sent twice: as an MD5 hex digest and in the form produced by
            // Base64Codec.
            params.put("password", AppUtils.md5Hex(password));
            // getBytes uses the platform default charset, so the encoded bytes of a non-ASCII
            // password depend on that charset.
            params.put("plain-password", Base64Codec.encode(password.getBytes()));

            body.put("method", "auth");
            body.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setBody(body.toString());
    }

    private JSONObject buildDeviceInfo(Context context) {
        JSONObject params = new JSONObject();
        String deviceId = AppUtils.getDeviceId(context);
        try {
            params.put("device-id", deviceId);
            // The value is sent as a string, chosen by AppUtils.isDualMode.
            params.put("device-type", AppUtils.isDualMode(context) ? "4" : "3");
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            // Avoids repeating the manufacturer name. For example, manufacturer "acme" with model
            // "X10" gives "Acme X10", while model "acme X10" gives "Acme X10" alone. startsWith is
            // case-sensitive, so the check only matches when the letter case is the same.
            params.put("device-type-desc", model.startsWith(manufacturer)
                    ? capitalize(model)
                    : (capitalize(manufacturer) + " " + model));
            params.put("device-sw-version", Build.VERSION.RELEASE);
            // getAppVersion can return null. The org.json put removes the key for a null value, so
            // app-version is then left out of the body.
            params.put("app-version", getAppVersion(context));
            // The device id is sent a second time under this key.
            params.put("device-token", deviceId);
            params.put("device-screen-resolution", getScreenResolution(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    //Узнаём разрешение экрана
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static String getScreenResolution(Context context) {
        // On API 17 and later, getRealSize reports the full display size. Older versions try
        // AppUtils.getRealDisplaySize and fall back to Display.getSize if that throws. The result
        // is width then height in the current orientation, for example "1280x800".
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display  = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            try {
                point = AppUtils.getRealDisplaySize(context);
            } catch (Exception e) {
                display.getSize(point);
            }
        }

        return point.x + "x" + point.y;
    }

    /**
     * Returns the versionName of this package, or null if the package lookup fails.
     */
    private static String getAppVersion(Context context) {
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    //Делаем первую букву заглавной
    private static String capitalize(String s) {
        // A null or empty input gives "". Otherwise only the first character changes, so "acme"
        // becomes "Acme" and "Acme" is returned unchanged.
        if(s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if(Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public final ResponseParser createResponseParser() {
        return new DataAuth();
    }

}
