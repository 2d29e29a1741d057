/*
 * On a click, starts MainActivity with the LOGOUT action string, using the fragment's mainActivity
 * as the context, so logout is handled by MainActivity rather than by the dashboard fragment.
 */
package ru.brivarix.ott.fragments;

import android.content.Intent;
import android.view.View;

import ru.brivarix.ott.ui.MainActivity;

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
        fragment.startActivity(new Intent(fragment.mainActivity, MainActivity.class).setAction("ru.brivarix.ott.actions.LOGOUT"));
    }
}
