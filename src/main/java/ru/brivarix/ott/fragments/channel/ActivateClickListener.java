/*
 * Click handler for the activation button in DtmSettingsFragment: it opens a confirmation dialog,
 * and only its OK button passes control on to ActivationDialogListener, while Cancel has no
 * listener and does nothing further.
 */
package ru.brivarix.ott.fragments.channel;

import android.view.View;

import ru.brivarix.ott.R;
import ru.brivarix.ott.widget.CustomDialogBuilder;

final class ActivateClickListener implements android.view.View.OnClickListener {

    private DtmSettingsFragment fragment;

    ActivateClickListener(DtmSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        CustomDialogBuilder builder = new CustomDialogBuilder(fragment.getActivity());
        // The message format string takes two arguments, filled from the session's locale and
        // language fields in that order.
        String message = fragment.getString(R.string.dtm_activate_question, new Object[] { fragment.service.locale, fragment.service.language });
        builder.setTitle(R.string.dtm_activate_title)
                .setMessage(message)
                .setOkButton(R.string.exit_dialog_ok)
                .setCancelButton(R.string.exit_dialog_cancel)
                .setOkListener(new ActivationDialogListener(fragment));
        builder.show();
    }
}
