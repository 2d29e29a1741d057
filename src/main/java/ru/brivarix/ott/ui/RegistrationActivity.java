/*
 * Runs the registration flow, or recovery when the intent carries a nonzero "window_type", by
 * showing the first screen through RegistrationNavigator and setting a matching title. Successful
 * responses go to the fragment tagged "current_fragment" if it is a response listener. Network and
 * server errors both show a not-available dialog, and on the SMS code screen closing that dialog
 * pops the back stack.
 */
package ru.brivarix.ott.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.registration.RegistrationNavigator;
import ru.brivarix.ott.fragments.registration.SmsCodeFragment;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.ui.smart.SmartBaseActivity;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class RegistrationActivity extends SmartBaseActivity {

    @Override
    public void onAuthError(NetResponse response) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null && intent.getIntExtra("window_type", 0) != 0) {
            // On recreation the FragmentManager restores the current screen, so the first screen
            // is added only on a fresh start. The title is set either way.
            if (savedInstanceState == null) {
                RegistrationNavigator.showFirstScreen(this, false);
            }
            setActionBarTitle(R.string.recovery_title);
        } else {
            if (savedInstanceState == null) {
                RegistrationNavigator.showFirstScreen(this, true);
            }
            setActionBarTitle(R.string.title_registration);
        }

        com.arellomobile.mvp.AccountHelper.reportScreen("Registration");
    }

    @Override
    public void onRedirect(NetResponse response) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.redirectUrl)));
        finish();
    }

    @Override
    public void onNetworkError(NetResponse response) {
        showNotAvailableDialog();
    }

    @Override
    public void onServerError(String text, NetResponse response) {
        showNotAvailableDialog();
    }

    @Override
    public void onSuccess(NetResponse response) {
        // A success goes to the current step's fragment. If that fragment is missing or is not a
        // listener, nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("current_fragment");
        if (fragment != null && fragment instanceof ResponseHandler.ResponseListener) {
            ((ResponseHandler.ResponseListener) fragment).onSuccess(response);
        }

    }

    private void showNotAvailableDialog() {

        final CustomDialogBuilder dialogBuilder =
                new CustomDialogBuilder(this)
                        .setLogoVisible(false)
                        .setOkButton(R.string.exit_dialog_ok)
                        .setTitle(R.string.error_not_available_title)
                        .setCancelOnTouchOutside(true)
                        .setMessage(R.string.error_not_available);


        Fragment fragment = getSupportFragmentManager().findFragmentByTag("current_fragment");

        // Without braces, the if covers the whole chained call, so both listeners are set only for
        // SmsCodeFragment. Other screens get a dialog with no listeners.
        if (fragment != null && fragment instanceof SmsCodeFragment)

            dialogBuilder
                    .setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Popping the back stack leaves the SMS code step for the screen
                            // before it.
                            getSupportFragmentManager().popBackStack();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getSupportFragmentManager().popBackStack();
                }

            });


        dialogBuilder.show();

    }

}
