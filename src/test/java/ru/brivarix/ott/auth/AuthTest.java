package ru.brivarix.ott.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.AccountHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.ui.MainActivity;
import ru.brivarix.ott.ui.OfertaActivity;
import ru.brivarix.ott.ui.RegistrationActivity;
import ru.brivarix.ott.utils.ErrorType;

/** The login screen (AuthFragment on AuthActivity) against the operator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /** The session lives in a process-wide singleton: each test starts logged out. */
    @Before
    public void loggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
    }

    static String text(Dialog dialog, int id) {
        // A missing dialog or view gives "", so the polling conditions below can run before any
        // dialog exists without failing.
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Waits for a toast or a dialog other than the progress one. */
    static void waitForAnswer(Activity screen) {
        // && binds tighter than ||: the wait ends on finishing, on any toast, or on a latest
        // dialog that has a title view.
        AppFlow.waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
    }

    @Test
    public void theHintOpenedAgainStaysItsFullTime() {
        Activity auth = AppFlow.start();
        View hint = auth.findViewById(R.id.hint);
        // Opened, left 3 s, closed by a tap and opened again: a hide timed from the first opening
        // must not shorten the second.
        auth.findViewById(R.id.btn_help).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        hint.performClick(); // closed
        auth.findViewById(R.id.btn_help).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void aSuccessfulLoginStoresTheCredentialsAndOpensMain() {
        MainActivity main = AppFlow.login("iptv", "iptv123");
        // The success toast shows even though the screen has already moved on to the main
        // activity.
        assertEquals(main.getString(R.string.toast_auth_succes), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountHelper.isAuthorized(main));
        // kept for the silent re-login
        assertEquals("iptv", AccountHelper.getLogin());
        assertEquals("iptv123", AccountHelper.getPassword());
    }

    @Test
    public void wrongPasswordBlockedAccountCountryAndDeviceLimitShowTheirMessages() {
        Activity auth = AppFlow.start();
        AppFlow.enterLogin(auth, "iptv", "");
        // An empty password is rejected on the spot, so the toast is read without waiting.
        assertEquals(auth.getString(R.string.toast_login_or_pass_is_not_entered), ShadowToast.getTextOfLatestToast());

        // Cleared so that waitForAnswer ends on this attempt's toast and not on the previous one.
        ShadowToast.reset();
        AppFlow.enterLogin(auth, "iptv", "wrong");
        waitForAnswer(auth);
        assertEquals(AppUtils.findError(ErrorType.AUTH_INVALID_LOGIN).body, ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());

        ShadowToast.reset();
        AppFlow.enterLogin(auth, "blocked", "blocked123");
        waitForAnswer(auth);
        // A blocked account answers with a titled dialog rather than a toast.
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertEquals(AppUtils.findError(ErrorType.AUTH_ACCOUNT_BLOCKED).header, text(blocked, R.id.title));
        assertEquals(AppUtils.findError(ErrorType.AUTH_ACCOUNT_BLOCKED).body, text(blocked, R.id.message));
        assertFalse(auth.isFinishing());
        assertFalse(AccountHelper.isAuthorized(auth));
        // Dismissed and the record reset, so the next waitForAnswer does not end at once on this
        // dialog.
        blocked.dismiss();
        ShadowDialog.reset();

        // a country outside the manifest's geo grants: the app's own message, no session
        ShadowToast.reset();
        AppFlow.enterLogin(auth, "abroad", "abroad123");
        waitForAnswer(auth);
        // The wrong-country text comes from the app's own strings, not from the manifest's error
        // list like the others.
        assertEquals(auth.getString(R.string.toast_auth_wrong_country), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertFalse(AccountHelper.isAuthorized(auth));

        // no device left on the account: the manifest's device-limit message
        ShadowToast.reset();
        AppFlow.enterLogin(auth, "nodevices", "nodevices123");
        waitForAnswer(auth);
        assertEquals(AppUtils.findError(ErrorType.AUTH_ACCOUNT_LIMIT).body, ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertFalse(AccountHelper.isAuthorized(auth));
    }

    @Test
    public void googlePlayLoginEndsUnpaidWithoutABillingService() {
        Activity auth = AppFlow.start();
        // Closing the screen leads to the main screen without a session and without any toast.
        auth.findViewById(R.id.btn_close).performClick();
        AppFlow.waitFor(auth::isFinishing);
        assertTrue(auth.isFinishing());
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountHelper.isAuthorized(auth));
        assertFalse(AccountHelper.isGooglePlayAccount(auth));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theOfferGatesLoginAndRegistration() {
        Activity auth = AppFlow.start();
        CheckBox box = (CheckBox) auth.findViewById(R.id.check_box_oferta);
        // The box starts unchecked and the login button stays disabled until it is ticked.
        assertFalse(box.isChecked());
        assertFalse(auth.findViewById(R.id.btn_input).isEnabled());

        // registration first shows the offer; leaving it by Back declines
        auth.findViewById(R.id.btn_registration).performClick();
        Intent offer = shadowOf(auth).getNextStartedActivity();
        assertEquals(OfertaActivity.class.getName(), offer.getComponent().getClassName());
        box.setChecked(true);
        // A cancelled result unticks the box even though it was ticked by hand just before,
        // disables login and starts no registration.
        shadowOf(auth).receiveResult(offer, Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());
        assertFalse(auth.findViewById(R.id.btn_input).isEnabled());
        assertNull(shadowOf(auth).getNextStartedActivity());

        // the offer screen's own button accepts: the box is checked and registration goes on
        auth.findViewById(R.id.btn_registration).performClick();
        offer = shadowOf(auth).getNextStartedActivity();
        // The offer screen is built from the very intent the login screen sent, and its result
        // code is handed back as though Android returned it.
        OfertaActivity oferta = Robolectric.buildActivity(OfertaActivity.class, offer).setup().get();
        oferta.findViewById(R.id.btn_oferta_accept).performClick();
        assertTrue(oferta.isFinishing());
        shadowOf(auth).receiveResult(offer, shadowOf(oferta).getResultCode(), null);
        assertTrue(box.isChecked());
        assertTrue(auth.findViewById(R.id.btn_input).isEnabled());
        // Only after acceptance does the login screen go on to registration.
        assertEquals(RegistrationActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordRecoveryByPhone() {
        Activity auth = AppFlow.start();
        auth.findViewById(R.id.btn_recover_password).performClick();
        Activity recovery = AppFlow.next(auth);
        EditText phone = (EditText) recovery.findViewById(R.id.reg_phone);

        // An empty phone is refused with a dialog at once, with no request.
        recovery.findViewById(R.id.btn_input).performClick();
        assertEquals(recovery.getString(R.string.recovery_fields_empty), text(ShadowDialog.getLatestDialog(), R.id.message));

        phone.setText("+7 911 000-00-00");
        recovery.findViewById(R.id.btn_input).performClick();
        // The progress dialog may be the latest one at first; text gives a different string for
        // it, so the poll keeps going until the answer's dialog is shown.
        AppFlow.waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.message).equals(recovery.getString(R.string.error_4)));
        assertEquals(recovery.getString(R.string.error_4), text(ShadowDialog.getLatestDialog(), R.id.message));

        phone.setText("+7 900 111-22-33");
        recovery.findViewById(R.id.btn_input).performClick();
        AppFlow.waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.message).equals(recovery.getString(R.string.recovery_password_sent)));
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals(recovery.getString(R.string.recovery_password_sent), text(sent, R.id.message));
        sent.findViewById(R.id.btn_ok).performClick();
        // The dialog's OK button also finishes the recovery screen.
        assertTrue(recovery.isFinishing());
    }
}
