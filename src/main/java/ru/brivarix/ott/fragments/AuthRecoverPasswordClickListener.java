/*
 * Forwards a click to AuthFragment.openPasswordRecovery for the stored fragment. The view is
 * ignored, and instances come only from the static create factory.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class AuthRecoverPasswordClickListener implements View.OnClickListener {
    private final AuthFragment fragment;

    private AuthRecoverPasswordClickListener(AuthFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AuthFragment fragment) {
        return new AuthRecoverPasswordClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        AuthFragment.openPasswordRecovery(fragment);
    }
}
