/*
 * Drives the registration screen in Robolectric, reaching it from the login screen through
 * AppFlow. The tests check the input filters on each field, the date picker, the order of the
 * checks made on submit, and the move to the SMS-code step. The second test finishes registration
 * with a code and then logs in with the new account. The helpers read the newest dialog's message,
 * find the date picker among the shown dialogs, and read the fragment tagged "current_fragment" to
 * tell which step is on screen. submit clears the recorded dialogs before it clicks, so only
 * dialogs opened by that click count.
 */
package ru.brivarix.ott.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.AccountHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.brivarix.ott.AppFlow;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.fragments.registration.SmsCodeFragment;
import ru.brivarix.ott.ui.MainActivity;

/** Registration from the login screen: RegistrationFragment's fields, then the SMS-code step. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** The session lives in a process-wide singleton: each test starts logged out. */
    @Before
    public void loggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        SimpleResourceManager.getInstance(app).logout(app);
    }

    private static Activity openRegistration() {
        // The offer checkbox is ticked before the registration button is clicked, and AppFlow.next
        // returns the activity that click started.
        Activity auth = AppFlow.start();
        ((CheckBox) auth.findViewById(R.id.check_box_oferta)).setChecked(true);
        auth.findViewById(R.id.btn_registration).performClick();
        return AppFlow.next(auth);
    }

    private static EditText field(Activity a, int id) {
        // A view of another type under this id fails the cast here, not later in the test.
        return (EditText) a.findViewById(id);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is "" both when no dialog has been shown and when the dialog has no message
        // view, so callers cannot tell these apart.
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    private static DatePickerDialog picker() {
        // This scans every dialog shown since the last ShadowDialog.reset and returns the first
        // picker, so a cancelled picker stays findable until a reset.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DatePickerDialog) {
                return (DatePickerDialog) dialog;
            }
        }
        return null;
    }

    private static Fragment step(Activity a) {
        // The result is null when no fragment carries the tag yet.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("current_fragment");
    }

    /** Submits the form; returns the error dialog's message, or "" when the form went on. */
    private static String submit(Activity a) {
        // Without the reset, an error dialog from an earlier submit would end the wait at once,
        // and its stale message would be returned.
        ShadowDialog.reset();
        a.findViewById(R.id.btn_input).performClick();
        // The wait ends either on a new dialog, which is a validation error, or when the SMS-code
        // fragment becomes the current step.
        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null || step(a) instanceof SmsCodeFragment);
        return dialogMessage();
    }

    @Test
    public void theFieldRules() {
        Activity a = openRegistration();
        EditText name = field(a, R.id.reg_name), email = field(a, R.id.reg_email), phone = field(a, R.id.reg_phone),
                birth = field(a, R.id.reg_birthdate), pwd = field(a, R.id.reg_password), pwd2 = field(a, R.id.reg_password_one_more);

        // name: letters, spaces and hyphens only
        name.setText("Анна-Мария");
        // The digit is rejected, so the text stays as it was and the wrong-symbol toast appears.
        name.append("7");
        assertEquals("Анна-Мария", name.getText().toString());
        assertEquals(a.getString(R.string.wrong_symbol), ShadowToast.getTextOfLatestToast());

        // phone: +7 is put in front, then ten digits at most
        phone.setText("9");
        // Typing "9" into the empty field gives "+79", because the prefix is inserted in front.
        assertEquals("+79", phone.getText().toString());
        phone.append("x");
        assertEquals("+79", phone.getText().toString());
        phone.append("001234567");
        // "9" plus "001234567" already makes ten digits, so this eleventh digit is dropped.
        phone.append("8");
        assertEquals("+79001234567", phone.getText().toString());

        // passwords: latin letters and digits, 20 at most, each field on its own
        pwd.setText("abc12");
        pwd.append("#");
        assertEquals("abc12", pwd.getText().toString());
        assertEquals(a.getString(R.string.wrong_symbol_password), ShadowToast.getTextOfLatestToast());
        // The repeat field has its own filter, and rejecting "!" there leaves the first password
        // untouched, as the next asserts show.
        pwd2.setText("x");
        pwd2.append("!");
        assertEquals("x", pwd2.getText().toString());
        assertEquals("abc12", pwd.getText().toString());
        // These are exactly 20 characters, so the appended "z" would be the 21st and is refused
        // with the long-password toast.
        pwd2.setText("abcdefghij0123456789");
        pwd2.append("z");
        assertEquals("abcdefghij0123456789", pwd2.getText().toString());
        assertEquals(a.getString(R.string.long_password), ShadowToast.getTextOfLatestToast());

        // the button waits for every field; the birth date comes from the picker
        email.setText("anna@");
        // The button is still disabled because the other fields are empty. It checks only that
        // fields are filled, since "anna@" is accepted here and rejected later on submit.
        assertFalse(a.findViewById(R.id.btn_input).isEnabled());
        // The picker opens when the birth field gets focus, so the field has to be attached before
        // focus is requested.
        AppFlow.waitFor(birth::isAttachedToWindow);
        birth.requestFocus();
        AppFlow.waitFor(() -> picker() != null);
        // cancelled, the picker opens again when the field is touched again
        DatePickerDialog cancelled = picker();
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.waitFor(() -> !cancelled.isShowing());
        // The reset keeps picker() from returning the cancelled dialog when the field is focused
        // again.
        ShadowDialog.reset();
        birth.requestFocus();
        AppFlow.waitFor(() -> picker() != null);
        DatePickerDialog picker = picker();
        // DatePicker months count from zero, so 2 is March, and the field shows dd.MM.yyyy:
        // "07.03.1990".
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.waitFor(() -> birth.length() > 0);
        assertEquals("07.03.1990", birth.getText().toString());
        assertTrue(a.findViewById(R.id.btn_input).isEnabled());

        // on submit: e-mail, then a complete phone, then password length, then the repeat
        assertEquals(a.getString(R.string.email_field_error), submit(a));
        email.setText("anna@example.ru");
        // "+7900" has only three digits after the prefix, so the e-mail passes and the phone
        // fails.
        phone.setText("+7900");
        assertEquals(a.getString(R.string.phone_field_error), submit(a));
        phone.append("1234567");
        // The password "abc12" has five characters and fails the length check, while "abc123" with
        // six passes at the next submit.
        assertEquals(a.getString(R.string.pw_field_error), submit(a));
        pwd.append("3");
        // The repeat field still holds the 20-character value, so it does not match "abc123".
        assertEquals(a.getString(R.string.pw_one_more_field_error), submit(a));
        pwd2.setText("abc123");
        assertEquals("", submit(a));
        assertTrue(step(a) instanceof SmsCodeFragment);
    }

    @Test
    public void theSmsCodeCreatesAnAccountThatCanLogIn() {
        Activity a = openRegistration();
        field(a, R.id.reg_name).setText("Иван Петров");
        field(a, R.id.reg_email).setText("ivan@example.ru");
        field(a, R.id.reg_phone).setText("9");
        // "9" and then "005550101" build "+79005550101" through the same prefix filter.
        field(a, R.id.reg_phone).append("005550101");
        // Setting the text directly, without the picker, is enough for the submit checks.
        field(a, R.id.reg_birthdate).setText("07.03.1990");
        field(a, R.id.reg_password).setText("secret1");
        field(a, R.id.reg_password_one_more).setText("secret1");
        assertEquals("", submit(a));
        assertTrue(step(a) instanceof SmsCodeFragment);

        // get_session, then send_sms: the resend button counts down from 60 s
        TextView resend = (TextView) a.findViewById(R.id.btn_more_sms);
        // The button is disabled only once the session and SMS requests have started the
        // countdown.
        AppFlow.waitFor(() -> !resend.isEnabled());
        assertFalse(resend.isEnabled());
        assertEquals(a.getString(R.string.btn_more_sms_count, 60), resend.getText().toString());

        field(a, R.id.reg_sms_code).setText("1234");
        a.findViewById(R.id.btn_accept).performClick();
        AppFlow.waitFor(() -> dialogMessage().equals(a.getString(R.string.message_registration_success)));
        assertEquals(a.getString(R.string.message_registration_success), dialogMessage());
        // Pressing OK on the success dialog finishes the registration activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());

        // the new account (its login is the phone with 7) logs in from the login screen
        MainActivity main = AppFlow.login("79005550101", "secret1");
        assertTrue(AccountHelper.isAuthorized(main));
        assertEquals("Mobile", SimpleResourceManager.getInstance(main).getAuthData().userType);
    }
}
