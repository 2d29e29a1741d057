/*
 * Runs on the main thread and turns each NetResponse message from HttpLoader into a call on a
 * single ResponseListener, chosen by the message's what code. The listener can be set or replaced
 * at any time. When none is set, messages are consumed silently, and codes outside the five
 * RESULT_ constants are ignored.
 */
package ru.brivarix.ott.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public final class ResponseHandler extends Handler {

    private ResponseListener listener;

    public final void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // obj is cast without a check, because every message HttpLoader posts carries a
        // NetResponse.
        NetResponse response = (NetResponse) message.obj;
        switch (message.what) {
            case HttpLoader.RESULT_OK:
                if (listener != null) {
                    listener.onSuccess(response);
                }
                break;

            case HttpLoader.RESULT_NETWORK_ERROR:
                if (listener != null) {
                    listener.onNetworkError(response);
                }
                break;

            case HttpLoader.RESULT_SERVER_ERROR:
                if (listener != null) {
                    listener.onServerError(response.errorMessage, response);
                }
                break;

            case HttpLoader.RESULT_AUTH_ERROR:
                if (listener != null) {
                    listener.onAuthError(response);
                }
                break;

            case HttpLoader.RESULT_REDIRECT:

                if (listener != null) {
                    // A redirect with no target URL is reported as a network error rather than as
                    // a redirect.
                    if (TextUtils.isEmpty(response.redirectUrl)) {
                        listener.onNetworkError(response);
                    } else {
                        listener.onRedirect(response);
                    }
                }
                break;
        }
    }

    /**
     * Has one callback per result code, and every callback runs on the handler's thread.
     */
    public interface ResponseListener {
        void onSuccess(NetResponse response);

        void onNetworkError(NetResponse response);

        void onServerError(String message, NetResponse response);

        void onAuthError(NetResponse response);

        void onRedirect(NetResponse response);

    }


}
