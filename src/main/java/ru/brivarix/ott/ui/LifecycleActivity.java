package ru.brivarix.ott.ui;

import android.support.v7.app.AppCompatActivity;

import ru.brivarix.ott.BeelineApplication;

/**
 * Base of the app's screens. While a screen is in the foreground it is the application's
 * activity callback, so a reminder that fires then is shown as a dialog on it.
 */
public abstract class LifecycleActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        BeelineApplication.setActivityCallback(this);
    }

    @Override
    protected void onPause() {
        // Only the screen that registered clears the callback; the next screen may already have
        // registered itself.
        if (BeelineApplication.getActivityCallback() == this) {
            BeelineApplication.clearActivityCallback();
        }
        super.onPause();
    }
}
