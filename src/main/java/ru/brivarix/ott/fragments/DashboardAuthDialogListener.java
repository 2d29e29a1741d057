package ru.brivarix.ott.fragments;

import android.view.View;

/**
 * Click handler for the auth dialog; passes the clicked view itself, unlike the auth listeners
 * that keep a captured one.
 */
final class DashboardAuthDialogListener implements View.OnClickListener {
    private final DashboardNewFragment fragment;

    private DashboardAuthDialogListener(DashboardNewFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DashboardNewFragment fragment) {
        return new DashboardAuthDialogListener(fragment);
    }

    @Override
    public final void onClick(View view) {
        DashboardNewFragment._lambda$showAuthDialog$0(fragment, view);
    }
}
