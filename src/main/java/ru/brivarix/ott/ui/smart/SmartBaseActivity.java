package ru.brivarix.ott.ui.smart;

import android.support.v7.app.ActionBar;

import ru.brivarix.ott.ui.NetworkActivity;

/**
 * Base of the step-by-step screens (registration, password recovery): a NetworkActivity, so its
 * fragments get the network client, whose action bar shows the title of the current flow.
 */
public abstract class SmartBaseActivity extends NetworkActivity {

    /**
     * Does nothing when the theme gives the screen no action bar.
     */
    public final void setActionBarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }
}
