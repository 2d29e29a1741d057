/*
 * Requests a guest sign-in from the SignInRestricted endpoint. fetchGuestToken replaces the
 * constructor's relative path with an absolute URL under the given host and adds the identity
 * headers.
 */
package ru.brivarix.ott.net.request;

import android.text.TextUtils;

public final class GuestTokenRequest extends BaseRequest {

    public GuestTokenRequest() {
        super("Federated.svc/SignInRestricted?0.83579217", RequestType.GET_GUEST_TOKEN);
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    public final void fetchGuestToken(String mdsHost, String token) {
        String url = mdsHost;
        if (!url.endsWith("/")) {
            url += "/";
        }

        url += "Federated.svc/SignInRestricted?0.83579217";
        setUrl(url);
        addHeader("Accept", "*/*");
        // A null or empty token is sent as "GUEST". The signature header is sent as "0" in every
        // case.
        if (TextUtils.isEmpty(token)) {
            token = "GUEST";
        }
        addHeader("x-mstv-sso-identity", token);
        addHeader("x-mstv-sso-identity-signature", "0");
    }

}
