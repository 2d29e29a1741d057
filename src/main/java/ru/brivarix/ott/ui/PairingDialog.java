package ru.brivarix.ott.ui;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.brivarix.ott.R;
import ru.brivarix.ott.controller.PultConnector;
import ru.brivarix.ott.core.client.CompanionManager;
import ru.brivarix.ott.core.client.DeviceConfig;
import ru.brivarix.ott.widget.CustomDialogBuilder;

/**
 * Asks for the set-top box's address and the code the box shows, stores the address under
 * key_pairing_ip (read by CompanionManager) and pairs through PultConnector (HELLO).
 */
public final class PairingDialog {

    public interface PairingDialogListener {

        void onPaired();

        void onError();
    }

    private MainActivity activity;
    private PairingDialogListener listener;

    public PairingDialog(MainActivity activity) {
        this.activity = activity;
    }

    public void setListener(PairingDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        View content = LayoutInflater.from(activity).inflate(R.layout.pairing_dialog, null);
        final EditText ipView = (EditText) content.findViewById(R.id.pairing_ip);
        final EditText codeView = (EditText) content.findViewById(R.id.pairing_code);
        // Prefilled with the last address the manager holds.
        ipView.setText(CompanionManager.getInstance().pairingIp);

        new CustomDialogBuilder(activity).setLogoVisible(false).setTitle(R.string.lay_connect_stb)
                .setContent(content).setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields are trimmed, so surrounding spaces never reach the stored
                        // address or the code.
                        pair(ipView.getText().toString().trim(), codeView.getText().toString().trim());
                    }
                }).show();
    }

    private void pair(String ip, String code) {
        // Written before reload so the manager picks up the new address.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("key_pairing_ip", ip).commit();
        CompanionManager pult = CompanionManager.getInstance();
        pult.reload(activity);
        // The box answers HELLO with its id, key and name; until then the request is sealed with
        // the code it shows and no id.
        try {
            // A code that DeviceConfig rejects ends here with a toast and onError, and no
            // connection is tried.
            pult.companion = new DeviceConfig(null, code, ip);
        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, R.string.pairing_code_invalid, Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        PultConnector connector = new PultConnector(activity);
        // The listener may be null and is passed on as it is.
        connector.setCallback(listener);
        connector.connect(pult);
    }
}
