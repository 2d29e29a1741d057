/*
 * Forwards a click to AuthFragment.checkPurchases for the fragment given to create; the private
 * constructor makes the static create factory the only way to build one.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class AuthCloseClickListener implements View.OnClickListener {
    private final AuthFragment fragment;

    private AuthCloseClickListener(AuthFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AuthFragment fragment) {
        return new AuthCloseClickListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        AuthFragment.checkPurchases(fragment);
    }
}
