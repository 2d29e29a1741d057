package ru.brivarix.ott.fragments.registration;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Puts the first step of the registration or the password recovery flow on RegistrationActivity.
 * The step is tagged "current_fragment", the tag under which the activity passes replies on.
 */
public final class RegistrationNavigator {

    private RegistrationNavigator() {
    }

    /**
     * The first step is not put on the back stack, so Back from it leaves the activity.
     */
    public static void showFirstScreen(FragmentActivity activity, boolean registration) {
        Fragment fragment = registration ? new RegistrationFragment() : new RecoveryPasswordFragment();
        // This replaces whatever is in the content root. The tag must stay "current_fragment" for
        // replies to reach the step.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "current_fragment")
                .commit();
    }
}
