/*
 * Finishes registration over the network, using form data received from RegistrationFragment's
 * arguments. Once the activity exists it requests a session, and when that succeeds it stores
 * sessionId and asks for an SMS to be sent to regPhone. A successful send starts a 60-second
 * countdown on the resend button. The accept button sends the entered code, form data, parsed
 * birthdate and device id, together with sessionId, in a create-contract request. Each response
 * arrives in onSuccess, keyed by request type. A fault there goes to showError, and a successful
 * contract finishes the activity.
 */
package ru.brivarix.ott.fragments.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.joda.time.DateTime;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.soap.GetSessionResultHandler;
import ru.brivarix.ott.net.data.soap.SoapFaultHandler;
import ru.brivarix.ott.net.request.registration.CreateContractRequest;
import ru.brivarix.ott.net.request.registration.GetSessionRequest;
import ru.brivarix.ott.net.request.registration.SendSmsRequest;
import ru.brivarix.ott.ui.RegistrationActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public final class SmsCodeFragment extends BaseTabFragment
        implements View.OnClickListener, ResponseHandler.ResponseListener {

    private TextView sendMoreButton;
    private EditText codeField;
    private View acceptButton;

    // data
    private String sessionId;
    /**
     * Copied from the arguments in CreateView and sent unchanged in the SMS and create-contract
     * requests.
     */
    private String regName, regEmail, regPhone, regBirthday, regPassword;

    /**
     * Builds a dialog from the server error's header and body; what happens after it closes
     * depends on error.label.
     */
    private void showError(DataManifest2.Error error) {

        final CustomDialogBuilder dialog = new CustomDialogBuilder(mainActivity)
                .setLogoVisible(false)
                .setOkButton(R.string.exit_dialog_ok)
                .setTitle(error.header)
                .setCancelOnTouchOutside(true)
                .setMessage(error.body);

        // For any label except 10, OK or cancelling pops the back stack, returning to the previous
        // fragment; with label 10 the dialog just closes and the user stays on this screen.
        if (error.label != 10) {
            dialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.getSupportFragmentManager().popBackStack();
                }

            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mainActivity.getSupportFragmentManager().popBackStack();
                }

            });
        }
        
        // Label 5 adds a second button that opens RegistrationActivity with window_type 1 and
        // finishes the current activity.
        if (error.label == 5) {
            dialog.setCancelButton(R.string.btn_recover_password);
            dialog.setCancelListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mainActivity, RegistrationActivity.class);
                    intent.putExtra("window_type", 1);
                    mainActivity.startActivity(intent);
                    mainActivity.finish();
                }

            });
        }
        dialog.show();
    }

    @Override
    protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.reg_sms_enter, null);
        sendMoreButton = view.findViewById(R.id.btn_more_sms);
        sendMoreButton.setOnClickListener(this);

        codeField = view.findViewById(R.id.reg_sms_code);
        codeField.addTextChangedListener(new CodeInputWatcher());

        acceptButton = view.findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);

        // Without arguments all five values stay null and are still sent in later requests.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            regName = bundle.getString("reg_name");
            regEmail = bundle.getString("reg_email");
            regPhone = bundle.getString("reg_phone");
            regBirthday = bundle.getString("reg_birthday");
            regPassword = bundle.getString("reg_password");
        }

        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the request chain; onSuccess handles the result under REG_GET_SESSION and then
        // sends the SMS.
        HttpLoader.getInstance().executeRequestAsync(mainActivity, new GetSessionRequest(mainActivity.getNetworkClient()));
    }

    /**
     * Runs on the UI thread through the resend button's message queue and reschedules itself every
     * second. With secondsLeft at 60, it shows 60 down to 1 with the button disabled, then shows
     * the plain label and enables it on the run at 0.
     */
    final class ResendTimer implements Runnable {

        private SmsCodeFragment owner = SmsCodeFragment.this;
        private int secondsLeft = 60;

        private ResendTimer() {
        }

        @Override
        public void run() {
            final Activity activity = owner.getActivity();
            // If the fragment has lost its activity, the run neither updates the button nor
            // reschedules, so the countdown stops.
            if (activity != null) {
                final String text;
                if (secondsLeft == 0) {
                    text = activity.getString(R.string.btn_more_sms);
                    owner.sendMoreButton.setEnabled(true);
                } else {
                    text = activity.getString(R.string.btn_more_sms_count, secondsLeft);
                    owner.sendMoreButton.setEnabled(false);
                    secondsLeft--;
                    // The same instance is reposted, so secondsLeft carries over between runs.
                    owner.sendMoreButton.postDelayed(this, 1000L);
                }
                owner.sendMoreButton.setText(text);
            }
        }
    }

    final class CodeInputWatcher implements TextWatcher {

        private SmsCodeFragment owner = SmsCodeFragment.this;

        private CodeInputWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The accept button is enabled only while at least one character of code is entered.
            owner.acceptButton.setEnabled(owner.codeField.getText().length() > 0);
        }
    }

    @Override
    public void onSuccess(final NetResponse netResponse) {
        switch (netResponse.requestType) {
            case REG_GET_SESSION: {
                final GetSessionResultHandler resultHandler = (GetSessionResultHandler)netResponse.data;
                if (resultHandler.faultCode == null) {
                    sessionId = resultHandler.sessionResult;
                    // The SMS request needs the session id, so it is sent only after the session
                    // response has been handled.
                    HttpLoader.getInstance().executeRequestAsync(mainActivity, new SendSmsRequest(mainActivity.getNetworkClient(), sessionId, regPhone));
                } else {
                    showError(resultHandler.error);
                }
                break;
            }
            case REG_SEND_SMS: {
                final SoapFaultHandler resultHandler = (SoapFaultHandler)netResponse.data;
                if (resultHandler.faultCode == null) {
                    // Every successful send, including a resend, posts a new timer starting at 60.
                    sendMoreButton.post(new ResendTimer());
                } else {
                    showError(resultHandler.error);
                }
                break;
            }
            case REG_CREATE_CONTRACT: {
                final SoapFaultHandler resultHandler = (SoapFaultHandler)netResponse.data;
                if (resultHandler.faultCode == null) {
                    // show success result here
                    new CustomDialogBuilder(mainActivity)
                            .setLogoVisible(false)
                            .setOkButton(R.string.exit_dialog_ok)
                            .setTitle(R.string.title_registration)
                            .setCancelOnTouchOutside(true)
                            .setMessage(R.string.message_registration_success)
                            .setOkListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Finishing the activity closes the whole registration flow.
                            mainActivity.finish();
                        }
                    })
                            .show();
                } else {
                    showError(resultHandler.error);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAuthError(NetResponse netResponse) {
    }

    @Override
    public void onRedirect(NetResponse netResponse) {
        // Opens the redirect URL in an external viewer and finishes this activity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(netResponse.redirectUrl)));
        getActivity().finish();
    }

    @Override
    public void onNetworkError(NetResponse netResponse) {
    }

    @Override
    public void onServerError(String errorMessage, NetResponse netResponse) {
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_sms: {
                // A resend reuses the stored sessionId and phone from the first request.
                HttpLoader.getInstance().executeRequestAsync(mainActivity,
                        new SendSmsRequest(mainActivity.getNetworkClient(), sessionId, regPhone));
                break;
            }
            case R.id.btn_accept: {
                HttpLoader.getInstance().executeRequestAsync(mainActivity,
                        new CreateContractRequest(mainActivity.getNetworkClient(), sessionId,
                                codeField.getText().toString(), regName, regEmail,
                                DateTime.parse(regBirthday, org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy")),
                                regPassword, AppUtils.getDeviceId(mainActivity)));
                break;
            }
            default:
                break;
        }
    }
}
