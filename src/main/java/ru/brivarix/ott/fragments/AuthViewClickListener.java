package ru.brivarix.ott.fragments;

import android.view.View;

/**
 * Forwards a click to the fragment together with the view captured at creation, not the view that
 * was clicked.
 */
final class AuthViewClickListener implements View.OnClickListener {
    private final AuthFragment fragment;
    private final View view;

    private AuthViewClickListener(AuthFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static View.OnClickListener create(AuthFragment fragment, View view) {
        return new AuthViewClickListener(fragment, view);
    }

    @Override
    public final void onClick(final View view) {
        AuthFragment.onHelpClick(fragment, this.view);
    }
}
