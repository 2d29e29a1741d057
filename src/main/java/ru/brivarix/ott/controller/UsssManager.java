/*
 * Talks to the USSS endpoint from the manifest and keeps the results in the SessionData singleton.
 * requestAuth and requestAuthWithCode run a blocking chain of auth, service-list and
 * available-service requests that fills the session token, login and profile fields.
 * checkActivation and startDeactivation later send async activate or deactivate requests built
 * from those fields. Replies go to the shared requestListener, which shows dialogs on the activity
 * in activityRef and then notifies the CompletionListener. The static fields are shared by every
 * caller, so a later call replaces the activity and listener of an earlier one.
 */
package ru.brivarix.ott.controller;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.a.DtmServiceResponse;
import ru.brivarix.ott.net.data.a.RequestIdResponse;
import ru.brivarix.ott.net.data.a.ServicesResponse;
import ru.brivarix.ott.net.data.a.SessionData;
import ru.brivarix.ott.net.data.a.TokenCtnResponse;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.dtm.ActivateRequest;
import ru.brivarix.ott.net.request.dtm.AuthRequest;
import ru.brivarix.ott.net.request.dtm.DeactivateRequest;
import ru.brivarix.ott.net.request.dtm.ServiceAvailableListRequest;
import ru.brivarix.ott.net.request.dtm.ServiceListRequest;
import ru.brivarix.ott.ui.ProgressView;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public final class UsssManager {

    /**
     * Set only by checkActivation and startDeactivation; the dialogs in requestListener rely on it
     * being set before a reply arrives.
     */
    private static WeakReference<FragmentActivity> activityRef;
    /**
     * One listener serves all requests; setListener replaces it, and null turns notification off.
     */
    private static transient CompletionListener listener;

    private static ResponseHandler.ResponseListener requestListener = new ResponseHandler.ResponseListener() {
        @Override
        public void onSuccess(NetResponse response) {
            RequestIdResponse data = (RequestIdResponse) response.data;
            // Meta code 20000 is treated as success. autoRenew then becomes true after an activate
            // request and false after a deactivate request.
            if (data.meta.code == 20000) {
                SessionData.getInstance().autoRenew = response.request.requestType == RequestType.DTM_ACTIVATE;
            } else {
                FragmentActivity activity = activityRef.get();
                if (activity != null) {
                    CustomDialogBuilder builder = new CustomDialogBuilder(activity, false).setLogoVisible(false)
                            .setOkButton(R.string.exit_dialog_ok).setTitle(
                                    R.string.info_title).setCancelOnTouchOutside(false).setOkListener(new NoOpClickListener());
                    // Any other meta code is shown in the message as a number.
                    builder.setMessage(String.format("Произошла ошибка при выполнении запроса к USSS. Код ошибки %d",
                            ((RequestIdResponse) response.data).meta.code));
                    builder.show();
                }
            }
            // Reached on every path through onSuccess, so the listener hears of success and
            // failure alike.
            if (listener != null) {
                listener.onComplete();
            }

        }

        @Override
        public void onServerError(String msg, NetResponse response) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                CustomDialogBuilder builder = new CustomDialogBuilder(activity, false)
                        .setLogoVisible(false).setOkButton(
                                R.string.exit_dialog_ok).setTitle(R.string.info_title).setCancelOnTouchOutside(false)
                        .setOkListener(new NoOpClickListener());
                builder.setMessage(activity.getString(R.string.shedule_error_500));
                builder.show();
            }
            if (listener != null) {
                listener.onComplete();
            }
        }

        @Override
        public void onNetworkError(NetResponse response) {
            FragmentActivity activity = activityRef.get();
            if (activity != null) {
                CustomDialogBuilder builder = new CustomDialogBuilder(activity, false)
                        .setLogoVisible(false).setOkButton(
                                R.string.exit_dialog_ok).setTitle(R.string.info_title).setCancelOnTouchOutside(false)
                        .setOkListener(new NoOpClickListener());
                builder.setMessage(activity.getString(R.string.player_network_error));
                builder.show();
            }
            if (listener != null) {
                listener.onComplete();
            }
        }

        // A redirect is the only reply that does not notify the listener.
        @Override
        public void onRedirect(NetResponse response) {
            //ignore
        }

        // An auth error shows no dialog and only notifies the listener.
        @Override
        public void onAuthError(NetResponse response) {
            if (listener != null) {
                listener.onComplete();
            }
        }
    };

    /**
     * Runs synchronously through execute, so it must not be called on the main thread.
     */
    public static void requestAuth(String token) throws IOException {
        performRequest(new AuthRequest(DataManifest2.getInstance().getServiceEndpoints().USSSURi, token));
    }

    /**
     * The login is stored before the request, so it stays even if auth fails; a successful reply
     * with a ctn overwrites it.
     */
    public static void requestAuthWithCode(String subscriberNumber, String activationCode) throws IOException {
        SessionData.getInstance().userLogin = subscriberNumber;
        performRequest(new AuthRequest(DataManifest2.getInstance().getServiceEndpoints().USSSURi, subscriberNumber, activationCode));
    }

    public static void setListener(CompletionListener listener) {
        UsssManager.listener = listener;
    }

    /**
     * Needs a prior auth so that the session token, login and profile are filled, and the argument
     * must be a FragmentActivity for the cast. Sends the activate request asynchronously with the
     * shared listener.
     */
    public static void checkActivation(ProgressView activity) {
        UsssManager.activityRef = new WeakReference<>((FragmentActivity) activity);
        SessionData session = SessionData.getInstance();
        ActivateRequest request = new ActivateRequest(DataManifest2.getInstance().getServiceEndpoints().USSSURi, session.sessionToken,
                session.userLogin, session.profileId);
        // Each request gets a fresh handler, and every handler is wired to the same static
        // listener.
        ResponseHandler handler = new ResponseHandler();
        handler.setListener(requestListener);
        request.setHandler(handler);
        HttpLoader.getInstance().executeRequestAsync((ProgressView) activity, request);
    }

    /**
     * Works like checkActivation but sends a deactivate request, so a success reply sets autoRenew
     * to false.
     */
    public static void startDeactivation(ProgressView activity) {
        UsssManager.activityRef = new WeakReference<>((FragmentActivity) activity);
        SessionData session = SessionData.getInstance();
        DeactivateRequest request = new DeactivateRequest(DataManifest2.getInstance().getServiceEndpoints().USSSURi, session.sessionToken,
                session.userLogin, session.profileId);
        ResponseHandler handler = new ResponseHandler();
        handler.setListener(requestListener);
        request.setHandler(handler);
        HttpLoader.getInstance().executeRequestAsync((ProgressView) activity, request);
    }

    /**
     * Any non-zero result code, or a meta code other than 20000, ends the chain quietly and leaves
     * what was already stored. For example, the token is kept even when the service list fails. An
     * IOException from execute reaches the caller.
     */
    private static void performRequest(AuthRequest authRequest) throws IOException {
        SessionData session = SessionData.getInstance();
        NetResponse authResponse = HttpLoader.getInstance().execute(authRequest);
        if (authResponse.resultCode == 0) {
            TokenCtnResponse response = (TokenCtnResponse) authResponse.data;
            if (response.meta.code == 20000) {
                if (!TextUtils.isEmpty(response.ctn)) {
                    // Drops the first character of the ctn, so "71234" becomes "1234".
                    session.userLogin = response.ctn.substring(1);
                }
                session.sessionToken = response.token;
                ServiceListRequest serviceRequest = new ServiceListRequest(DataManifest2.getInstance().getServiceEndpoints().USSSURi,
                        session.sessionToken, session.userLogin);
                NetResponse serviceResponse = HttpLoader.getInstance().execute(serviceRequest);
                if (serviceResponse.resultCode == 0) {
                    ServicesResponse services = (ServicesResponse) serviceResponse.data;
                    if (services.meta.code == 20000) {
                        // When the service list names a service, its fields are stored with
                        // trialActive and autoRenew both set.
                        if (services.serviceName != null) {
                            session.profileId = services.serviceName;
                            session.locale = services.rcRate;
                            session.language = services.rcRatePeriod;
                            session.trialActive = true;
                            session.autoRenew = true;
                        } else {
                            // Otherwise the available-services list is requested, and a service
                            // named there is stored with autoRenew false.
                            ServiceAvailableListRequest requestAvailable = new ServiceAvailableListRequest(DataManifest2.getInstance()
                                    .getServiceEndpoints().USSSURi, session.sessionToken,
                                    session.userLogin);
                            NetResponse availableResponse = HttpLoader.getInstance().execute(requestAvailable);
                            if (availableResponse.resultCode == 0) {
                                DtmServiceResponse available = (DtmServiceResponse) availableResponse.data;
                                if (available.meta.code == 20000 && available.serviceName != null) {
                                    session.profileId = available.serviceName;
                                    session.locale = available.rcRate;
                                    session.language = available.rcRatePeriod;
                                    session.trialActive = true;
                                    session.autoRenew = false;
                                }
                            }
                        }
                    }
                }

            }

        }
    }

    public interface CompletionListener {
        void onComplete();
    }
}
