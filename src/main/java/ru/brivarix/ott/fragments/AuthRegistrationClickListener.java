/*
 * Forwards a click to AuthFragment.openRegistration for the stored fragment. The clicked view is
 * not used, and create is the only way to build one.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class AuthRegistrationClickListener implements View.OnClickListener {
    private final AuthFragment fragment;

    private AuthRegistrationClickListener(AuthFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AuthFragment fragment) {
        return new AuthRegistrationClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        AuthFragment.openRegistration(fragment);
    }
}
