/*
 * Forwards a click to AuthFragment.onHelpClick along with the view stored at creation. The clicked
 * view passed to onClick is ignored, so the stored view is always the one sent.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class AuthHelpButtonListener implements View.OnClickListener {
    private final AuthFragment fragment;
    private final View view;

    private AuthHelpButtonListener(AuthFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static View.OnClickListener create(AuthFragment fragment, View view) {
        return new AuthHelpButtonListener(fragment, view);
    }

    @Override
    public final void onClick(final View view) {
        AuthFragment.onHelpClick(fragment, this.view);
    }
}
