/*
 * Runs HTTP requests off the main thread and delivers each result to a Handler as a Message whose
 * what is one of the RESULT_ codes. executeRequestAsync wraps a BaseRequest in a RequestSource,
 * and RequestTask runs that source's loadResponse on a background thread. On the main thread,
 * onPostExecute then hides progress, replays any request held back by an auth error, starts the
 * auth UI on a 401 or 403, and posts the response. performRequest does the blocking work: it
 * follows HTTP redirects, checks for the custom redirect header named in DataManifest2 settings,
 * and reads the body.
 */
package ru.brivarix.ott.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import ru.brivarix.ott.controller.AuthUIController;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.request.BaseRequest;
import ru.brivarix.ott.ui.ProgressView;

/**
 * Process-wide loader. heldRequest holds at most one request that was held back by a 401 or 403
 * response, and is replayed after the next completed request.
 */
public class HttpLoader {
    /**
     * getInstance sets this field. onPostExecute replays a held request through it, so getInstance
     * must have run before that replay.
     */
    private static volatile HttpLoader instance = null;
    /**
     * Only onPostExecute reads or writes this field, and it runs on the main thread, so every
     * access happens on that one thread.
     */
    private RequestSource heldRequest = null;

    /**
     * This must be called on the main thread, as AsyncTask.execute requires. The view may be null,
     * in which case no progress UI is shown and cancelling is not possible.
     */
    public final void executeAsync(ProgressView view, RequestSource callback) {
        new RequestTask(view).execute(callback);
    }

    public final void executeRequestAsync(final ProgressView view, final BaseRequest baseRequest) {
        executeAsync(view, new RequestSource() {

            public Handler getHandler() {
                return baseRequest.getHandler();
            }

            public NetResponse loadResponse() {
                NetResponse response;
                // An IOException thrown by performRequest becomes a RESULT_NETWORK_ERROR response.
                // That response's statusCode stays 200, so it is never treated as an auth failure.
                try {
                    response = performRequest(baseRequest);
                } catch (IOException e) {
                    response = createErrorResponse();
                }
                return response;
            }
        });
    }

    /**
     * This is an inner class so it can read and set the loader's heldRequest. Each task runs one
     * RequestSource; doInBackground saves it so onPostExecute can reuse it for the handler and for
     * any hold.
     */
    final class RequestTask extends AsyncTask<RequestSource, Integer, NetResponse> {

        private ProgressView view;
        private RequestSource callback;

        public RequestTask(ProgressView view) {
            this.view = view;
        }

        @Override
        protected NetResponse doInBackground(RequestSource... params) {
            // Only the first source is used; any extra arguments are ignored.
            callback = params[0];
            return callback.loadResponse();
        }

        @Override
        protected void onPostExecute(NetResponse response) {
            super.onPostExecute(response);

            if (view != null) {
                view.hideProgress();
            }

            // re-run the request that was held back by a previous auth error
            if (heldRequest != null) {
                // The field is cleared before the replay, so each held request is replayed once
                // per hold. This happens before this response's own status is checked, which means
                // a held request is retried after any completed request, even a failed one.
                RequestSource held = heldRequest;
                heldRequest = null;
                instance.executeAsync(view, held);
            }

            // A 401 or 403 replaces whatever resultCode the response had with RESULT_AUTH_ERROR.
            // It also stores this task's source for replay after the next completed request, and
            // opens the auth UI in the mode given by the negation of AccountHelper.isNotXbrAuth().
            // A replayed request that fails auth again is held again.
            if (response.statusCode == 403 || response.statusCode == 401) {
                response.resultCode = RESULT_AUTH_ERROR;
                heldRequest = callback;
                new AuthUIController(null).startAuthWithMode(view, null, !com.arellomobile.mvp.AccountHelper.isNotXbrAuth());
            }

            // Without a handler the response is dropped. The message's what carries the result
            // code and obj carries the response, which is exactly what ResponseHandler reads.
            if (this.callback.getHandler() != null) {
                Message message = Message.obtain(this.callback.getHandler());
                message.what = response.resultCode;
                message.obj = response;
                message.sendToTarget();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (view != null) {
                // Cancelling from the progress view interrupts the task. A cancelled AsyncTask
                // calls onCancelled instead of onPostExecute, so no message is posted and no held
                // request is replayed.
                view.setCancelListener(new ProgressView.CancelListener() {
                    @Override
                    public void onCancel() {
                        cancel(true);
                    }
                });
                view.showProgress();
            }
        }
    }

    /**
     * These result codes are shared with ResponseHandler, which switches on them, and they are
     * used directly as Message.what values.
     */
    public final static int RESULT_OK = 0;
    public final static int RESULT_NETWORK_ERROR = 1;
    public final static int RESULT_SERVER_ERROR = 2;
    public final static int RESULT_AUTH_ERROR = 3;
    public final static int RESULT_REDIRECT = 4;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock is taken only while the field is still null.
     */
    public static HttpLoader getInstance() {
        if (instance == null) {
            synchronized (HttpLoader.class) {
                if (instance == null) {
                    instance = new HttpLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a response with RESULT_NETWORK_ERROR, no request and the default status 200.
     */
    public static NetResponse createErrorResponse() {
        return createResponse(null, RESULT_NETWORK_ERROR);
    }

    public static NetResponse createResponse(String errorMessage, int resultCode) {
        NetResponse result = new NetResponse();
        result.resultCode = resultCode;
        result.errorMessage = null;
        return result;
    }

    /**
     * Runs the request synchronously on the calling thread, with no progress view, no auth
     * handling and no handler message. Use it only where blocking is allowed.
     */
    public final NetResponse execute(BaseRequest request) throws IOException {
        return performRequest(request);
    }

    /**
     * Redirects 301, 302 and 307 re-run the same request against Location, using the text from the
     * first "http" (a Location without it is resolved against the request's URL), with tracker and
     * params reset. This recursion has no depth limit. A custom
     * redirect header instead returns RESULT_REDIRECT without reading the body.
     */
    final NetResponse performRequest(BaseRequest request) throws IOException {
        InputStream responseStream = null;
        NetResponse result = new NetResponse(request);

        if (request != null) {
            try {
                // responseCode and the connection tracker are read only after executeBackground
                // has returned.
                responseStream = request.executeBackground();

                HeaderMap headers = request.getConnectionTracker();

                if (request.responseCode == 301 || request.responseCode == 302 || request.responseCode == 307) {
                    String location = headers.getHeader("Location");
                    if (!TextUtils.isEmpty(location)) {
                        // Example: a relative Location such as /v2/list is resolved against the
                        // request URL's host. The "http" check matches anywhere in the text, so
                        // everything before the first occurrence is dropped.
                        request.setUrl(location.contains("http") ? location.substring(location.indexOf("http")) : new java.net.URL(new java.net.URL(request.getUrl()), location).toString());
                        request.resetConnectionTracker(null);
                        request.clearParams();
                        return performRequest(request);
                    }
                } else {
                    // This header is checked only for statuses other than 301, 302 and 307. When
                    // it is present, its text from the first "http" becomes redirectUrl and the
                    // body stays unread.
                    String beelineRedirect = headers.getHeader(DataManifest2.getInstance().settings.beelineRedirectHeader);
                    if (!TextUtils.isEmpty(beelineRedirect)) {
                        result.redirected = true;
                        result.redirectUrl = beelineRedirect.substring(beelineRedirect.indexOf("http"));
                        result.resultCode = RESULT_REDIRECT;
                        return result;
                    }
                }

                // The body is also read for a 301, 302 or 307 whose Location is empty.
                if (responseStream != null) {
                    result.readBody(responseStream);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A 500 during the exchange maps to RESULT_SERVER_ERROR. Any other I/O failure,
                // including one where no status arrived, maps to RESULT_NETWORK_ERROR.
                result.resultCode = request.responseCode == 500 ? RESULT_SERVER_ERROR : RESULT_NETWORK_ERROR;
            } finally {
                // This closes this level's stream even on an early return. For a followed
                // redirect, the close happens only after the nested call has returned.
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // The headers are attached after the body is parsed, so a parser that is a ResultListener
        // sees them last. statusCode carries the raw HTTP code so onPostExecute can spot a 401 or
        // 403. The custom-redirect return skips these two lines, so that result keeps status 200
        // and has no headers.
        result.setHeaders(request.getConnectionTracker());
        result.statusCode = request.responseCode;
        return result;
    }

    /**
     * Supplies a RequestTask's blocking work and the Handler that receives its result.
     * loadResponse runs on the background thread; getHandler is called on the main thread.
     */
    public interface RequestSource {
        NetResponse loadResponse();

        Handler getHandler();
    }
}
