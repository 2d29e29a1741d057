package ru.brivarix.ott.ui;

import android.content.Intent;
import android.os.Bundle;

import ru.brivarix.ott.fragments.AuthFragment;

/**
 * The login screen: hosts AuthFragment, which uses this screen as its network client and as the
 * Checkout for Google Play purchases. When the auth flow ends the app returns to the main screen.
 */
public class AuthActivity extends CheckoutActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AuthFragment())
                    .commit();
        }
    }

    /**
     * Back to the main screen, which is started afresh so it shows the session that is now current.
     */
    public final void finishAuth() {
        startActivity(new Intent().setClassName(this, "ru.brivarix.ott.ui.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
