/*
 * Sign-in screen that collects a login and password, gates registration behind acceptance of the
 * offer terms, and finishes the hosting AuthActivity once authorization succeeds. onCreateView
 * wires the views to the static entry points and restores the saved checkbox state and login from
 * default SharedPreferences. Login requests go through AuthUIController; purchase results arrive
 * as EventBus events and pick billing or stored-credential auth. Network replies reach the
 * ResponseListener callbacks only between onStart and onStop. Offer acceptance comes back from
 * OfertaActivity under request code 100.
 */
package ru.brivarix.ott.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.MvpAppCompatFragment;
import com.arellomobile.mvp.AccountHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.solovyev.android.checkout.Purchase;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.AuthUIController;
import ru.brivarix.ott.controller.PurchaseController;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.ResponseHandler;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.ui.AuthActivity;
import ru.brivarix.ott.ui.CheckoutActivity;
import ru.brivarix.ott.ui.NetworkActivity;
import ru.brivarix.ott.ui.OfertaActivity;
import ru.brivarix.ott.ui.RegistrationActivity;
import ru.brivarix.ott.utils.CryptoUtils;
import ru.brivarix.ott.widget.CustomDialogBuilder;

/**
 * Listener and EventBus registration are tied to onStart and onStop, so replies and events that
 * arrive while the fragment is stopped are not delivered to it.
 */
public final class AuthFragment extends MvpAppCompatFragment implements
        ResponseHandler.ResponseListener {

    private ScrollView scrollView;
    /**
     * Read by login and written to the "key_login" preference after a successful authorization.
     */
    EditText loginField;
    EditText passwordField;
    /**
     * Its state is saved as "key_accept_oferta" and decides whether registration opens directly or
     * only after the offer screen.
     */
    CheckBox ofertaCheckBox;
    /**
     * Recreated on every onCreateView; onSuccess asks it for the finished state and auth type of
     * the login it started.
     */
    AuthUIController authController;
    /**
     * At most one of purchaseAuth and fallbackAuth is set after each login start; onSuccess reads
     * them to pick which stored credentials to save, and both stay false for typed and billing
     * logins.
     */
    boolean purchaseAuth;
    boolean fallbackAuth;
    /**
     * Set only when registration was asked for before the offer was accepted; onActivityResult
     * consumes it and always clears it.
     */
    boolean registrationPending = false;
    /**
     * One handler shared by every flashHint call, so removeCallbacksAndMessages(null) can cancel
     * an earlier pending hide.
     */
    private final Handler hintHandler = new Handler();

    /**
     * Throws ClassCastException if the host is not an AuthActivity.
     */
    private void closeAuth() {
        ((AuthActivity) getActivity()).finishAuth();
        return;
    }

    /**
     * Toggles the hint: a hidden hint is shown for 5000 ms and the scroll view becomes clickable
     * so a tap on it can hide the hint early; a visible hint is hidden at once and the scroll view
     * stops taking clicks.
     */
    private void flashHint(View hint) {
        if (hint == null) {
            return;
        }
        if (hint.getVisibility() == View.GONE) {
            hint.setVisibility(View.VISIBLE);
            final View nHint = hint;
            Handler h = this.hintHandler;
            this.scrollView.setClickable(true);
            // A hide still pending from an earlier showing is dropped, so the hint shows its full
            // 5000 ms each time.
            h.removeCallbacksAndMessages(null);
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nHint.setVisibility(View.GONE);
                    scrollView.setClickable(false);
                }
            }, 5000L);
        } else {
            hint.setVisibility(View.GONE);
            this.scrollView.setClickable(false);
        }
    }

    /**
     * Uses the field's window token, so it closes the soft keyboard for whichever field currently
     * has it open.
     */
    private void hideKeyboard(EditText field) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    // Entry points used by the click listeners created in onCreateView.
    static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /**
     * Requires the host to be a CheckoutActivity; the PurchaseController result types are taken by
     * onPurchasesLoadedEvent and onBillingNotAvailableEvent. Without a connection only the network
     * toast is shown.
     */
    static void checkPurchases(AuthFragment fragment) {
        if (AppUtils.isNetworkConnected()) {
            fragment.hideKeyboard(fragment.loginField);
            fragment.hideKeyboard(fragment.passwordField);
            new PurchaseController((CheckoutActivity) fragment.getActivity()).setLoading(false);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.toast_network_down,
                    Toast.LENGTH_LONG).show();
        }
    }

    static void onScrollClick(AuthFragment fragment, View hint) {
        fragment.flashHint(hint);
    }

    /**
     * With the offer accepted, RegistrationActivity starts immediately; otherwise the request is
     * remembered and the offer screen opens, and onActivityResult starts registration after
     * acceptance.
     */
    static void openRegistration(AuthFragment fragment) {
        if (fragment.ofertaCheckBox.isChecked()) {
            fragment.startActivity(new Intent(fragment.getActivity(), RegistrationActivity.class));
        } else {
            fragment.registrationPending = true;
            fragment.openOferta();
        }
    }

    static void onHelpClick(AuthFragment fragment, View hint) {
        fragment.flashHint(hint);
    }

    /**
     * Opens the same RegistrationActivity as registration, told apart only by the "window_type"
     * extra.
     */
    static void openPasswordRecovery(AuthFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), RegistrationActivity.class);
        intent.putExtra("window_type", 1);
        fragment.startActivity(intent);
    }

    static void onHintClick(AuthFragment fragment, View hint) {
        fragment.flashHint(hint);
    }

    /**
     * The SimpleResourceManager logout runs before the fields are checked, so it happens even when
     * the empty-input toast is shown; for example, login "abc" with an empty password logs out and
     * then shows toast_login_or_pass_is_not_entered.
     */
    static void login(AuthFragment fragment) {
        if (AppUtils.isNetworkConnected()) {
            NetworkActivity activity = (NetworkActivity) fragment.getActivity();
            fragment.hideKeyboard(fragment.loginField);
            fragment.hideKeyboard(fragment.passwordField);
            SimpleResourceManager.getInstance(activity).logout(activity);
            String login = fragment.loginField.getText().toString();
            String password = fragment.passwordField.getText().toString();
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                fragment.authController.startLoginAuth(activity, activity.getNetworkClient(),
                        login, password);
                // Clearing both flags makes onSuccess store no purchase or fallback credentials
                // for a typed login.
                fragment.purchaseAuth = false;
                fragment.fallbackAuth = false;
            } else {
                Toast.makeText(fragment.getActivity(), R.string.toast_login_or_pass_is_not_entered,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.toast_network_down,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog offers only a close button, since the cancel button is given a null label.
        if (AccountHelper.isXbrOnWifi()) {
            CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(getActivity(), true);
            dialogBuilder.setTitle(R.string.xbr_wifi_title).setMessage(R.string.xbr_wifi_msg)
                    .setOkButton(R.string.sudo_close)
                    .setCancelButton((String) null);
            dialogBuilder.show();
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 comes from openOferta.
            case 100:
                // A cancelled offer screen unchecks the box; any other result counts as acceptance
                // and resumes a pending registration.
                if (resultCode == Activity.RESULT_CANCELED) {
                    ofertaCheckBox.setChecked(false);
                } else {
                    ofertaCheckBox.setChecked(true);
                    if (registrationPending) {
                        startActivity(new Intent(getActivity(), RegistrationActivity.class));
                    }
                }
                // Reset on every result, so cancelling the offer also drops the pending
                // registration.
                registrationPending = false;
                break;
        }
        return;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBillingNotAvailableEvent(PurchaseController.BillingFailedEvent event) {
        // A billing failure closes the whole sign-in flow.
        closeAuth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountHelper.reportScreen("Authorization");
        this.authController = new AuthUIController(getActivity());
        // The same R.id.hint view is passed to the hint, help and scroll listeners, so all three
        // toggle one hint through flashHint.
        View rootView = inflater.inflate(R.layout.auth_layout, container, false);


        View.OnClickListener closeHintClickListener =
                AuthHintClickListener.create(this, rootView.findViewById(R.id.hint));


        rootView.findViewById(R.id.hint).setOnClickListener(closeHintClickListener);

        rootView.findViewById(R.id.btn_help).setOnClickListener(
                AuthHelpButtonListener.create(this, rootView.findViewById(R.id.hint)));

        this.scrollView = rootView.findViewById(R.id.scroll);
        this.scrollView.setOnClickListener(AuthScrollClickListener.create(this, rootView.findViewById(R.id.hint)));

        this.loginField = rootView.findViewById(R.id.edit_login);
        this.passwordField = rootView.findViewById(R.id.edit_password);

        final View inputBtn = rootView.findViewById(R.id.btn_input);
        // The input button starts disabled; the checkbox listener created with it below takes over
        // its enabled state.
        inputBtn.setEnabled(false);
        inputBtn.setOnClickListener(AuthLoginClickListener.create(this));

        this.ofertaCheckBox = rootView.findViewById(R.id.check_box_oferta);
        this.ofertaCheckBox.setOnCheckedChangeListener(AuthCheckedChangeListener.create(inputBtn));

        rootView.findViewById(R.id.btn_recover_password)
                .setOnClickListener(AuthRecoverPasswordClickListener.create(this));
        rootView.findViewById(R.id.btn_registration)
                .setOnClickListener(AuthRegistrationClickListener.create(this));
        rootView.findViewById(R.id.btn_close)
                .setOnClickListener(AuthCloseClickListener.create(this));

        ((TextView) rootView.findViewById(R.id.description)).setMovementMethod(new LinkMovementMethod());
        this.ofertaCheckBox.setMovementMethod(new LinkMovementMethod());


        String txt = getString(R.string.text_oferta_accept);
        SpannableString spanTxt = new SpannableString(txt);
        // The whole text is one span with a non-http scheme, so a click on it goes to openOferta
        // rather than a browser.
        spanTxt.setSpan(
                new AcceptOfertaSpan(getActivity(), "face://oferta"), 0, txt.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.ofertaCheckBox.setText(spanTxt);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The listener is attached before this call, so restoring a saved acceptance of true
        // changes the state from the default false and runs the listener.
        this.ofertaCheckBox.setChecked(sp.getBoolean("key_accept_oferta", false));

        this.loginField.setText(sp.getString("key_login", ""));
        // Places the cursor after the restored login.
        this.loginField.setSelection(this.loginField.getText().toString().length());

        return rootView;
    }

    @Override
    public void onNetworkError(NetResponse errDesc) {
    }

    @Override
    public void onRedirect(NetResponse response) {
        // Hands the redirect URL to any activity that can view it.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(response.redirectUrl)));
    }

    /**
     * Picks the auth route after purchases load. With a purchase, billing auth runs unless AccountHelper.hasStoredCredentials
     * holds, in which case stored purchase credentials are used (purchaseAuth). Without a
     * purchase, the flow closes unless AccountHelper.hasStoredCredentials holds, in which case fallback credentials are used
     * (fallbackAuth).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchasesLoadedEvent(
            PurchaseController.PurchaseResultEvent event) {
        // getActivity is cast to CheckoutActivity, so this handler expects that host; an
        // UnsupportedEncodingException from the credential getters closes the flow.
        try {
            CheckoutActivity ctx = (CheckoutActivity) getActivity();
            Purchase purchase = event.getPurchase();
            if (purchase != null) {
                if (!AccountHelper.hasStoredCredentials(ctx)) {
                    this.authController.startBillingAuth(ctx, ctx.getNetworkClient(), purchase);
                    purchaseAuth = false;
                    fallbackAuth = false;
                } else {
                    // Stored purchase credentials are used instead of billing, and purchaseAuth
                    // lets onSuccess save them again afterwards.
                    this.authController.startLoginAuth(ctx, ctx.getNetworkClient(), AccountHelper.getPurchaseLogin(), AccountHelper
                            .getPurchasePassword());
                    purchaseAuth = true;
                    fallbackAuth = false;
                }
            } else if (!AccountHelper.hasStoredCredentials(ctx)) {
                // No purchase and no stored credentials leave nothing to authorize with.
                closeAuth();
            } else {
                this.authController.startLoginAuth(ctx, ctx.getNetworkClient(), AccountHelper.getFallbackLogin(), AccountHelper
                        .getFallbackPassword());
                purchaseAuth = false;
                fallbackAuth = true;
            }
        } catch (UnsupportedEncodingException e) {
            closeAuth();
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((NetworkActivity) getActivity()).setResponseListener(this);
        // Registration is undone in onStop, before super.onStop, so the fragment is never
        // registered twice with EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        ((NetworkActivity) getActivity()).setResponseListener(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Request code 100 must match the case in onActivityResult.
     */
    final void openOferta() {
        startActivityForResult(new Intent(getActivity(), OfertaActivity.class),
                100);
    }

    @Override
    public void onAuthError(NetResponse errDesc) {
    }

    @Override
    public void onServerError(String errMsg, NetResponse errDesc) {
    }

    @Override
    public void onSuccess(NetResponse data) {
        boolean isAuthSucceed = false;
        // Anything that is not a DataAuth whose isOk holds is ignored without feedback.
        if ((data.data != null) && (data.data instanceof DataAuth)) {
            isAuthSucceed = ((DataAuth) data.data).isOk();
        }

        if (isAuthSucceed) {
            FragmentActivity activity = getActivity();

            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit();
            editor.putBoolean("key_accept_oferta", this.ofertaCheckBox.isChecked());
            editor.putString("key_login", this.loginField.getText().toString());
            // The password is stored only in encrypted form; if encryption throws, the key is
            // removed so an older value cannot remain beside the new login.
            try {
                editor.putString("key_plain_password",
                        CryptoUtils.getInstance()
                                .encrypt(this.passwordField.getText().toString()));
            } catch (Exception exc) {
                editor.remove("key_plain_password");
            }
            // commit writes synchronously, so the preferences are on disk before the screen can
            // close.
            editor.commit();

            // When the controller reports itself finished, account type and state are cleared and
            // only a billing login closes the screen; other types leave it open.
            if (this.authController.isFinished()) {
                AccountHelper.clearAccountType(activity);
                AccountHelper.clearVeonState(activity);
                if (this.authController.getAuthType() == AuthUIController.AuthType.GOOGLE_PLAY_BILLING) {
                    ((BeelineApplication) (activity.getApplication())).onAuthorized();
                    closeAuth();
                }
            } else {
                if (this.authController.getAuthType() == AuthUIController.AuthType
                        .GOOGLE_PLAY_BILLING) {
                    // Billing logins mark a Google Play account and skip the credential saving and
                    // toast.
                    AccountHelper.setGooglePlayAccount(activity);
                } else {
                    try {
                        // The credentials that succeeded are stored through AccountHelper.saveCredentials, according to
                        // which source started this login. Typed-credential logins store nothing
                        // here.
                        if (purchaseAuth) {
                            AccountHelper.saveCredentials(com.arellomobile.mvp.AccountHelper.getPurchaseLogin(), AccountHelper
                                    .getPurchasePassword());
                            AccountHelper.setVeonAccount(activity, true);
                        } else if (fallbackAuth) {
                            AccountHelper.saveCredentials(AccountHelper.getFallbackLogin(), com.arellomobile.mvp.AccountHelper.getFallbackPassword());
                            AccountHelper.setVeonAccount(activity, true);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Set for every non-billing login, including typed ones, after any stored
                    // credentials have been saved.
                    AccountHelper.setLoginAccount(activity);
                    Toast.makeText(activity, R.string.toast_auth_succes,
                            Toast.LENGTH_LONG).show();
                }
                ((BeelineApplication) (activity.getApplication())).onAuthorized();
                closeAuth();
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Link span for the offer text; the activity is held weakly so the span does not keep a
     * destroyed activity alive.
     */
    @SuppressLint("ParcelCreator")
    class AcceptOfertaSpan extends URLSpan {

        final AuthFragment owner = AuthFragment.this;

        private WeakReference<FragmentActivity> activityRef;

        AcceptOfertaSpan(FragmentActivity activity, String spec) {
            super(spec);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing once the offer is accepted, so tapping the text cannot reopen the
            // offer screen.
            if (!this.owner.ofertaCheckBox.isChecked()) {
                Uri uri = Uri.parse(getURL());
                if (uri.getScheme().equals("http")) {
                    Activity activity = this.activityRef.get();
                    if (activity != null) {
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                            return;
                        }
                        return;
                    }
                    return;
                }
                this.owner.openOferta();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link colour comes from R.color.main_color; when the activity has been collected
            // the draw state is left untouched, including the default link styling from super.
            if (ds != null) {
                FragmentActivity activity = this.activityRef.get();
                if (activity != null) {
                    ds.linkColor = activity.getResources().getColor(R.color.main_color);
                    super.updateDrawState(ds);
                }
            }
        }
    }
}
