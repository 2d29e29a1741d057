/*
 * When the button is pressed, the form is validated and, if valid, a RecoveryPasswordRequest is
 * sent through HttpLoader with mainActivity as the context. The reply comes back through
 * onSuccess, which reacts only to REG_RECOVERY_PASSWORD responses. It shows a dialog for success,
 * for an error text sent by the server, or for an unknown error. After success, the dialog's OK
 * finishes the host activity.
 */
package ru.brivarix.ott.fragments.registration;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.soap.SoapFaultHandler;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.net.request.registration.RecoveryPasswordRequest;
import ru.brivarix.ott.widget.CustomDialogBuilder;

/**
 * Password recovery: the phone number or the e-mail given at registration is sent to the
 * registration service (recovery_password), which sends the password to the user.
 */
public final class RecoveryPasswordFragment extends BaseTabFragment
        implements View.OnClickListener, ResponseHandler.ResponseListener {

    private EditText phoneField;
    private EditText emailField;

    @Override
    protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.reg_recovery_layout, container, false);
        phoneField = view.findViewById(R.id.reg_phone);
        emailField = view.findViewById(R.id.reg_email);
        view.findViewById(R.id.btn_input).setOnClickListener(this);
        return view;
    }

    /**
     * The phone is sent as its ten digits without the country code, as in registration; an empty
     * field is left out of the request, and at least one of the two must be given.
     */
    @Override
    public void onClick(View v) {
        // For example, "8 900 000 00 00" becomes 89000000000; eleven digits starting with 7 or 8
        // lose the first digit, leaving 9000000000.
        String phone = phoneField.getText().toString().replaceAll("[^0-9]", "");
        if (phone.length() == 11 && (phone.charAt(0) == '7' || phone.charAt(0) == '8')) {
            phone = phone.substring(1);
        }
        final String email = emailField.getText().toString().trim();
        // Checks run in this order and stop at the first failure: both fields empty, then a phone
        // not of exactly ten digits (for example nine left after stripping), then an e-mail that
        // does not match Patterns.EMAIL_ADDRESS.
        if (phone.isEmpty() && email.isEmpty()) {
            showMessage(R.string.field_error_title, R.string.recovery_fields_empty, false);
        } else if (!phone.isEmpty() && phone.length() != 10) {
            showMessage(R.string.field_error_title, R.string.phone_field_error, false);
        } else if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(R.string.field_error_title, R.string.email_field_error, false);
        } else {
            // Empty fields are passed as null, so only the values the user entered go into the
            // request.
            HttpLoader.getInstance().executeRequestAsync(mainActivity,
                    new RecoveryPasswordRequest(mainActivity.getNetworkClient(), null,
                            phone.isEmpty() ? null : phone, email.isEmpty() ? null : email));
        }
    }

    /**
     * With close set, OK finishes the host activity; otherwise no OK listener is attached.
     */
    private void showMessage(int title, int message, final boolean close) {
        final CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity)
                .setLogoVisible(false)
                .setOkButton(R.string.exit_dialog_ok)
                .setTitle(title)
                .setCancelOnTouchOutside(true)
                .setMessage(message);
        if (close) {
            dialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.finish();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onSuccess(NetResponse netResponse) {
        // Responses of any other request type are ignored here.
        if (netResponse.requestType != RequestType.REG_RECOVERY_PASSWORD) {
            return;
        }
        // For this request type the data is taken to be a SoapFaultHandler, and a null fault code
        // means the password was sent. A fault that carries an error shows the server's header and
        // body; a fault without one falls back to the generic message.
        final SoapFaultHandler resultHandler = (SoapFaultHandler) netResponse.data;
        if (resultHandler.faultCode == null) {
            showMessage(R.string.recovery_title, R.string.recovery_password_sent, true);
        } else if (resultHandler.error != null) {
            new CustomDialogBuilder(mainActivity)
                    .setLogoVisible(false)
                    .setOkButton(R.string.exit_dialog_ok)
                    .setTitle(resultHandler.error.header)
                    .setCancelOnTouchOutside(true)
                    .setMessage(resultHandler.error.body)
                    .show();
        } else {
            showMessage(R.string.error_unknown_title, R.string.unknown_error, false);
        }
    }

    @Override
    public void onAuthError(NetResponse netResponse) {
    }

    @Override
    public void onRedirect(NetResponse netResponse) {
    }

    @Override
    public void onNetworkError(NetResponse netResponse) {
    }

    @Override
    public void onServerError(String errorMessage, NetResponse netResponse) {
    }
}
