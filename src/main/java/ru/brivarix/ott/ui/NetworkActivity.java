/*
 * Base activity that owns one network client and one blocking progress dialog for its screen.
 * onCreate makes the client and registers the activity as its listener. Each response comes back
 * here and is then passed on to an optional second listener, such as the fragment in front.
 * Network errors also show a server-inaccessible error before they are passed on. Subclasses show
 * and hide the dialog around requests and can toggle the refresh flag.
 */
package ru.brivarix.ott.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.utils.ErrorType;

public abstract class NetworkActivity extends LifecycleActivity implements ResponseHandler.ResponseListener, ProgressView {
    private ResponseHandler networkClient;
    private ProgressDialog progressDialog;
    private ResponseHandler.ResponseListener responseListener;
    /**
     * False while a screen's request is running; the options menu is rebuilt on each change so
     * a subclass menu can offer its refresh action only when this is true.
     */
    protected boolean refreshEnabled = true;

    /**
     * The dialog cannot be cancelled by the back key or by an outside tap, so the user cannot
     * dismiss it.
     */
    private void createProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.please_wait));
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
    }

    /**
     * Returns null until onCreate has run.
     */
    public final ResponseHandler getNetworkClient() {
        return this.networkClient;
    }

    /**
     * The listener (usually the fragment in front) also gets every response of the network
     * client; null stops that.
     */
    public final void setResponseListener(ResponseHandler.ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public final void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        supportInvalidateOptionsMenu();
    }

    @Override
    public final void setCancelListener(final CancelListener cancelListener) {
        // The dialog is built here if needed so a listener can be attached before showProgress.
        // hideProgress discards the dialog, so the listener is lost and must be set again for the
        // next one.
        if (this.progressDialog == null) {
            createProgressDialog();
        }
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    @Override
    public final void showProgress() {
        // Nothing is shown while the activity is finishing, and a dialog already on screen is not
        // shown a second time.
        if (!isFinishing()) {
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                if (this.progressDialog == null) {
                    createProgressDialog();
                }
                this.progressDialog.show();
            }
        }
    }

    @Override
    public final void hideProgress() {
        // Safe to call repeatedly or before any show; clearing the field makes the next
        // showProgress build a fresh dialog.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is created on every onCreate, so after re-creation it is a new instance bound
        // to this activity.
        this.networkClient = new ResponseHandler();
        this.networkClient.setListener(this);
    }

    public void onNetworkError(NetResponse response) {
        // The error is always shown. The extra argument is 0 when the response carries no request;
        // otherwise it is the server type worked out from the host of the request URL.
        AppUtils.showError(this, ErrorType.SERVER_INACCESSIBLE, Integer.valueOf(response.request == null ? 0 : AppUtils.getServerTypeByHost(android.net.Uri.parse(response.request.getUrl()).getHost())));
        if (this.responseListener != null) {
            this.responseListener.onNetworkError(response);
        }
    }

    /**
     * The remaining callbacks only forward to the second listener; with none set, the response is
     * dropped here.
     */
    public void onSuccess(NetResponse response) {
        if (this.responseListener != null) {
            this.responseListener.onSuccess(response);
        }
    }

    public void onServerError(String message, NetResponse response) {
        if (this.responseListener != null) {
            this.responseListener.onServerError(message, response);
        }
    }

    public void onAuthError(NetResponse response) {
        if (this.responseListener != null) {
            this.responseListener.onAuthError(response);
        }
    }

    public void onRedirect(NetResponse response) {
        if (this.responseListener != null) {
            this.responseListener.onRedirect(response);
        }
    }

    public void onStart() {
        super.onStart();
        // Reported after the base class has started; onStop reports the matching stop.
        com.arellomobile.mvp.AccountHelper.reportActivityStart();
    }

    public void onStop() {
        super.onStop();
        com.arellomobile.mvp.AccountHelper.reportActivityStop();
    }
}
