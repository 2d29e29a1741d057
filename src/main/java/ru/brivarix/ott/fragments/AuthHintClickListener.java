package ru.brivarix.ott.fragments;

import android.view.View;

/**
 * Click listener that passes the view captured when it was created to the fragment's hint toggle,
 * not the view that was clicked.
 */
final class AuthHintClickListener implements View.OnClickListener {
    private final AuthFragment fragment;
    private final View view;

    private AuthHintClickListener(AuthFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * The view passed here is the one handed to the fragment on every click.
     */
    public static View.OnClickListener create(AuthFragment fragment, View view) {
        return new AuthHintClickListener(fragment, view);
    }

    @Override
    public void onClick(View v) {
        // The field, not v, is passed, so clicks from any view toggle the same hint.
        AuthFragment.onHintClick(fragment, view);
    }
}
