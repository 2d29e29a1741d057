/*
 * Forwards a click to AuthFragment.onScrollClick together with the view fixed at creation. The
 * view passed to onClick is ignored in favour of this stored one.
 */
package ru.brivarix.ott.fragments;

import android.view.View;

final class AuthScrollClickListener implements View.OnClickListener {
    private final AuthFragment fragment;
    private final View view;

    private AuthScrollClickListener(AuthFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static View.OnClickListener create(AuthFragment fragment, View view) {
        return new AuthScrollClickListener(fragment, view);
    }

    @Override
    public final void onClick(View view) {
        AuthFragment.onScrollClick(fragment, this.view);
    }
}
