/*
 * OK handler of the activation dialog that runs an activation check when the session's autoRenew
 * flag is off and starts deactivation when it is on.
 */
package ru.brivarix.ott.fragments.channel;

import android.view.View;

import ru.brivarix.ott.controller.UsssManager;

final class ActivationDialogListener implements android.view.View.OnClickListener {

    private DtmSettingsFragment fragment;

    ActivationDialogListener(DtmSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        if (!fragment.service.autoRenew) UsssManager.checkActivation(fragment.mainActivity);
        else UsssManager.startDeactivation(fragment.mainActivity);
    }
}
