/*
 * Pairs with a companion device. connect shows a blocking progress dialog and sends a HELLO
 * command through the shared CompanionService, with this object as the response listener. A reply
 * with devices stores the updated device config and reports onPaired. An empty reply or a failed
 * send shows an error, clears the stored companion and reports onError. setCallback has to be
 * called before the reply arrives, or the callback is not told.
 */
package ru.brivarix.ott.controller;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.core.client.Command;
import ru.brivarix.ott.core.client.CompanionManager;
import ru.brivarix.ott.core.client.CompanionService;
import ru.brivarix.ott.core.client.DeviceConfig;
import ru.brivarix.ott.core.response.DeviceListResponse;
import ru.brivarix.ott.core.response.ResponseParser;
import ru.brivarix.ott.ui.PairingDialog;
import ru.brivarix.ott.utils.ErrorType;

public final class PultConnector implements CompanionService.ResponseListener {

    private Context context;
    private CompanionManager pult;
    private CompanionService requester;
    private PairingDialog.PairingDialogListener callback;
    private ProgressDialog progressDialog;

    public PultConnector(Context c) {
        this.context = c;
    }

    /**
     * The dialog is null until connect creates it.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Relies on pult having been set by connect. The error text is not used, and the null passed
     * from onResponse takes this same path.
     */
    @Override
    public void onError(String error) {
        this.dismissProgress();
        AppUtils.showError(this.context, ErrorType.PULT_CONNECTION_ERROR);
        this.pult.clearCompanion(this.context);
        if (this.callback != null) {
            this.callback.onError();
        }
    }

    /**
     * Only the first listed device is used. Each of its null fields falls back to the same field
     * of the companion already held, so a reply carrying only a new key keeps the old id and host.
     * A companion must therefore be present whenever any field is null.
     */
    @Override
    public void onResponse(ResponseParser response, Command.MediaApi request) {
        this.dismissProgress();
        DeviceListResponse resp = (DeviceListResponse) response;
        if (resp.devices.size() > 0) {
            DeviceListResponse.Device device = resp.devices.get(0);
            DeviceConfig prevConf = this.pult.companion;
            DeviceConfig conf = new DeviceConfig(device.cid != null ? device.cid : prevConf.deviceId.toString(),
                                                 device.key != null ? device.key : prevConf.key.toString(),
                                                 device.name != null ? device.name : prevConf.host);
            this.pult.companion = conf;
            this.pult.saveCompanion(this.context);
            // Stores the reported sequence number in the shared requester.
            this.requester.setSequence(device.seq);
            if (this.callback != null) {
                this.callback.onPaired();
            }
        } else {
            this.onError(null);
        }
    }

    public void connect(CompanionManager pult) {
        // Neither back nor a touch outside can dismiss the dialog, so it stays up until a reply or
        // an error dismisses it.
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage(this.context.getString(R.string.pult_hello_dialog_title));
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.pult = pult;
        this.requester = CompanionService.getInstance(this.context);
        Command hello = new Command(Command.MediaApi.HELLO);
        try {
            // The 3 is passed through unchanged to sendRequest. If sending throws, it is handled
            // as an error response.
            this.requester.sendRequest(hello, pult, 3, this);
        } catch (IOException e) {
            e.printStackTrace();
            this.onError(e.getMessage());
        }
    }

    public void setCallback(PairingDialog.PairingDialogListener callback) {
        this.callback = callback;
    }
}
