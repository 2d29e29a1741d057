/*
 * Forwards a click to AuthFragment.login for the fragment given to create; the clicked view is not
 * used, so any button can share one instance.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class AuthLoginClickListener implements View.OnClickListener {
    private final AuthFragment fragment;

    private AuthLoginClickListener(AuthFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AuthFragment fragment) {
        return new AuthLoginClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        AuthFragment.login(fragment);
    }
}
