/*
 * Forwards each checked change on a compound button to AuthFragment.setViewEnabled, so the stored
 * view is enabled while the box is checked and disabled when it is unchecked.
 */
package ru.brivarix.ott.fragments;

import android.view.View;
import android.widget.CompoundButton;

final class AuthCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final View view;

    private AuthCheckedChangeListener(View view) {
        this.view = view;
    }

    public static CompoundButton.OnCheckedChangeListener create(View view) {
        return new AuthCheckedChangeListener(view);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        AuthFragment.setViewEnabled(view, checked);
    }
}
