/*
 * Collects the registration form (name, email, phone, birthdate, two password fields), filters
 * each keystroke and hands the data to SmsCodeFragment. Per-field TextWatchers revert any edit
 * that breaks a field's pattern to that field's last accepted text and show a toast. One shared
 * watcher enables the submit button only while all six fields are non-empty. The birthdate field
 * opens a DatePickerFragment whenever it gains focus, and that picker writes back through the
 * target-fragment link. On submit, onClick checks email, phone length and passwords in that order
 * and, if all pass, replaces this fragment with SmsCodeFragment, adding it to the back stack.
 */
package ru.brivarix.ott.fragments.registration;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.BaseTabFragment;
import ru.brivarix.ott.widget.CustomDialogBuilder;

public class RegistrationFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Assigned in CreateView; the watchers and DatePickerFragment read them directly, so they must
     * not be used before the view is created.
     */
    private EditText nameField, emailField, phoneField, birthdateField, passwordField, passwordRepeatField;
    private View submitButton;

    /**
     * Twelve characters is the only length the PhoneWatcher pattern allows with both prefixes
     * present: "+" plus "7" plus 10 digits, e.g. "+79991234567".
     */
    protected static boolean isPhoneComplete(EditText fieldPhone) {
        return fieldPhone.getText().length() == 12;
    }

    /**
     * When regPhone is non-null it becomes the "reg_phone" argument, which CreateView uses to
     * prefill the phone field.
     */
    public static void show(FragmentActivity activity, String regPhone) {
        Fragment fragment = new RegistrationFragment();
        if (regPhone != null) {
            Bundle bundle = new Bundle();
            bundle.putString("reg_phone", regPhone);
            fragment.setArguments(bundle);
        }
        final FragmentManager manager = activity.getSupportFragmentManager();
        // Adding to the back stack lets Back, or a popBackStack from SmsCodeFragment's error
        // dialog, return to the previous screen.
        manager.beginTransaction()
                .replace(android.R.id.content, fragment, "current_fragment")
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.reg_data_layout, null);
        submitButton = view.findViewById(R.id.btn_input);
        submitButton.setOnClickListener(this);

        // A single instance is attached to all six fields, so an edit in any of them re-checks the
        // whole form.
        final RequiredFieldsWatcher validator = new RequiredFieldsWatcher();
        nameField = view.findViewById(R.id.reg_name);
        // Listeners run in the order added, so NameWatcher has already reverted an invalid edit
        // before the validator checks for emptiness.
        nameField.addTextChangedListener(new NameWatcher());
        nameField.addTextChangedListener(validator);

        emailField = view.findViewById(R.id.reg_email);
        emailField.addTextChangedListener(validator);

        phoneField = view.findViewById(R.id.reg_phone);
        phoneField.addTextChangedListener(new PhoneWatcher());
        phoneField.addTextChangedListener(validator);

        birthdateField = view.findViewById(R.id.reg_birthdate);
        birthdateField.addTextChangedListener(validator);
        birthdateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final DatePickerFragment pickerFragment = new DatePickerFragment();
                    // The target fragment is how DatePickerFragment reaches this form's fields in
                    // onDateSet and onCancel.
                    pickerFragment.setTargetFragment(RegistrationFragment.this, 0);
                    final String date = birthdateField.getText().toString();
                    // An existing date is passed so the picker opens on it instead of today; an
                    // empty field gives no arguments.
                    if (!date.isEmpty()) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("date", date);
                        pickerFragment.setArguments(bundle);
                    }
                    pickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
                }
            }
        });

        // The first password field gets this instance and the repeat field a separate one, so each
        // keeps its own lastValid.
        final PasswordWatcher passwordWatcher = new PasswordWatcher();
        passwordField = view.findViewById(R.id.reg_password);
        passwordField.addTextChangedListener(passwordWatcher);
        passwordField.addTextChangedListener(validator);
        passwordRepeatField = view.findViewById(R.id.reg_password_one_more);
        passwordRepeatField.addTextChangedListener(new PasswordWatcher());
        passwordRepeatField.addTextChangedListener(validator);

        final Bundle bundle = getArguments();
        // setText runs the PhoneWatcher and the validator like a typed edit, so a prefilled number
        // that breaks the pattern is replaced with "".
        if (bundle != null) {
            phoneField.setText(bundle.getString("reg_phone", ""));
        }

        return view;
    }

    /**
     * Keeps the phone field in the form "+7" followed by up to 10 digits, adding the prefix
     * automatically on the first keystroke.
     */
    public final class PhoneWatcher implements TextWatcher {

        private RegistrationFragment owner = RegistrationFragment.this;
        /**
         * Both "+" and "7" are optional here so that partial entries such as "" or "+" still match
         * while the user is typing or deleting.
         */
        private final Pattern pattern = Pattern.compile("^\\+?7?[0-9]{0,10}$");
        /**
         * Last text that matched the pattern; a failing edit is rolled back to it.
         */
        private String lastValid = "";

        protected PhoneWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final int len = s.length();
            final int validLen = lastValid.length();
            // Any three-character text whose third character is 7, such as "+77", is reverted, so
            // a 7 typed right after the "+7" prefix is refused.
            if (len == 3 && s.charAt(2) == '7') {
                s.replace(0, len, lastValid);
            }

            // authomatic + and +7 adding
            if (len > validLen && len == 1) {
                // Runs only when the field grows to one character, e.g. from empty: "+" becomes
                // "+7", "7" becomes "+7", and "9" becomes "+79". Deleting from "+7" down to "+"
                // gives len 1 but validLen 2, so no prefix is re-added.
                if (s.charAt(0) == '+') {
                    s.append('7');
                }
                if (s.charAt(0) == '7') {
                    s.insert(0, "+");
                }

                if (s.charAt(0) != '7' && s.charAt(0) != '+') {
                    s.insert(0, "+7");
                }
            }

            // Each append, insert or replace above re-enters this watcher, so the nested call has
            // already updated lastValid; this final check runs on the resulting text.
            final Matcher matcher = pattern.matcher(s);
            if (matcher.matches()) {
                lastValid = s.toString();
            } else {
                // Rolling back also re-enters the watcher, and lastValid matches, so the nested
                // call accepts it and the recursion ends.
                s.replace(0, len, lastValid);
                showToast(R.string.wrong_symbol);
            }
        }
    }

    /**
     * Each password field has its own instance, so a rejected edit restores that field's last
     * accepted text.
     */
    final class PasswordWatcher implements TextWatcher {

        private RegistrationFragment owner = RegistrationFragment.this;
        private final Pattern pattern = Pattern.compile("^[0-9a-zA-Z]*$");
        private String lastValid = "";

        private PasswordWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text longer than 20 characters is rolled back first, and the character check below
            // then runs on the restored text.
            if (s.length() > 20) {
                s.replace(0, s.length(), lastValid);
                showToast(R.string.long_password);
            }
            // Only ASCII letters and digits are allowed; an empty field matches, so clearing it is
            // accepted.
            final Matcher matcher = pattern.matcher(s);
            if (matcher.matches()) {
                lastValid = s.toString();
            } else {
                s.replace(0, s.length(), lastValid);
                showToast(R.string.wrong_symbol_password);
            }
        }
    }

    final class NameWatcher implements TextWatcher {

        private RegistrationFragment owner = RegistrationFragment.this;
        /**
         * Letters from any script, spaces and hyphens are accepted; digits and punctuation are
         * reverted.
         */
        private final Pattern pattern = Pattern.compile("^[\\p{L} \\-]*$");
        private String lastValid = "";

        private NameWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            final Matcher matcher = pattern.matcher(s);
            if (matcher.matches()) {
                lastValid = s.toString();
            } else {
                s.replace(0, s.length(), lastValid);
                showToast(R.string.wrong_symbol);
            }
        }
    }

    final class RequiredFieldsWatcher implements TextWatcher {

        private RegistrationFragment form = RegistrationFragment.this;

        private RequiredFieldsWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked here; email format, phone length and passwords are checked
            // later in onClick.
            boolean valid = form.nameField.getText().length() > 0;
            valid &= form.emailField.getText().length() > 0;
            valid &= form.phoneField.getText().length() > 0;
            valid &= form.birthdateField.getText().length() > 0;
            valid &= form.passwordField.getText().length() > 0;
            valid &= form.passwordRepeatField.getText().length() > 0;
            form.submitButton.setEnabled(valid);
        }
    }

    /**
     * Reads and writes the birthdate as "dd.MM.yyyy", the same pattern SmsCodeFragment uses to
     * parse it.
     */
    public static final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            int year, month, day;
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);

            // Create a new instance of DatePickerDialog and return it
            final Bundle args = getArguments();
            // Arguments exist only when the field already held text; otherwise the picker opens on
            // today's date.
            if (args != null) {
                final String date = args.getString("date");
                // Text that does not split into exactly three dot-separated parts, or has a
                // non-numeric part, leaves some or all of today's values in place.
                final String[] arr = date.split("\\.");
                if (arr.length == 3) {
                    try {
                        day = Integer.valueOf(arr[0].trim());
                        // Calendar and DatePickerDialog count months from 0, so "05.03.1990" gives
                        // month 2.
                        month = Integer.valueOf(arr[1].trim()) - 1;
                        year = Integer.valueOf(arr[2].trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            return new DatePickerDialog(getActivity(), R.style.RecordDialog, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            final RegistrationFragment form = (RegistrationFragment) getTargetFragment();
            // Adds 1 back to the month and zero-pads day and month, so a pick of 1990, 2, 5 is
            // written as "05.03.1990".
            form.birthdateField.setText(String.format("%02d.%02d.%d", day, month + 1, year));
            // Moving focus to the password field lets a later tap on the birthdate field fire
            // onFocusChange again and reopen the picker.
            form.passwordField.requestFocus();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelled too, focus leaves the birthdate field, so touching it reopens the picker.
            ((RegistrationFragment) getTargetFragment()).passwordField.requestFocus();
        }
    }

    /**
     * Skipped when the fragment is no longer attached to an activity.
     */
    protected final void showToast(int id) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only one error dialog is shown: the length check runs first, and the two fields are compared
     * only when the first has at least 6 characters.
     */
    protected final boolean checkPasswords(EditText passwordField, EditText passwordRepeatField) {
        boolean result = true;

        if (passwordField.getText().length() < 6) {
            result = false;
            showErrorDialog(R.string.pw_field_error);
        } else if (!passwordField.getText().toString().equals(passwordRepeatField.getText().toString())) {
            result = false;
            showErrorDialog(R.string.pw_one_more_field_error);
        }

        return result;
    }

    /**
     * Like showToast, does nothing when the fragment has no activity.
     */
    protected final void showErrorDialog(int id) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            new CustomDialogBuilder(activity)
                    .setTitle(R.string.field_error_title)
                    .setMessage(id)
                    .setOkButton(R.string.exit_dialog_ok)
                    .setLogoVisible(false)
                    .show();
        }
    }

    @Override
    public void onClick(final View v) {
        boolean isAllowed = true;

        // The checks are chained, so only the first failing one (email, then phone, then
        // passwords) shows its dialog.
        final Matcher m = Patterns.EMAIL_ADDRESS.matcher(emailField.getText());
        if (!m.matches()) {
            isAllowed = false;
            showErrorDialog(R.string.email_field_error);
        } else if (!isPhoneComplete(phoneField)) {
            isAllowed = false;
            showErrorDialog(R.string.phone_field_error);
        } else if (!checkPasswords(passwordField, passwordRepeatField)) {
            isAllowed = false;
        }

        if (isAllowed) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                final Fragment fragment = new SmsCodeFragment();
                final Bundle bundle = new Bundle();
                bundle.putString("reg_name", nameField.getText().toString());
                bundle.putString("reg_email", emailField.getText().toString());
                // isPhoneComplete guarantees "+7" plus 10 digits, so dropping two characters
                // leaves only the digits, e.g. "9991234567".
                bundle.putString("reg_phone", phoneField.getText().toString().substring(2)); // +7...
                bundle.putString("reg_birthday", birthdateField.getText().toString());
                bundle.putString("reg_password", passwordField.getText().toString());
                fragment.setArguments(bundle);
                final FragmentManager manager = activity.getSupportFragmentManager();
                manager.beginTransaction()
                        .replace(android.R.id.content, fragment, "current_fragment")
                        .addToBackStack(null)
                        .commit();
            }
        }
    }
}
