package ru.brivarix.ott.ui;

import android.content.Intent;
import android.os.Bundle;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;

import ru.brivarix.ott.BeelineApplication;

/**
 * A network screen that can buy through Google Play: it holds a Checkout bound to the
 * application's Billing from onCreate to onDestroy.
 */
public abstract class CheckoutActivity extends NetworkActivity {

    private ActivityCheckout checkout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkout = Checkout.forActivity(this, ((BeelineApplication) getApplication()).getBilling());
        checkout.start();
    }

    /**
     * The Checkout of this screen, used to load the inventory and to start purchase flows.
     */
    public final ActivityCheckout displayProgress() {
        return checkout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase flow's result goes to the Checkout; any other result to the screen.
        if (!checkout.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        checkout.stop();
        super.onDestroy();
    }
}
