/*
 * Hosts a ProsensePacketContainerFragment as a screen with an up arrow and lets that fragment
 * handle back first. The overridden network callbacks do nothing here.
 */
package ru.brivarix.ott.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.channel.ProsensePacketContainerFragment;
import ru.brivarix.ott.fragments.channel.ScreenNavigator;
import ru.brivarix.ott.net.NetResponse;

public class ProsensePacketActivity extends CheckoutActivity {


    private ScreenNavigator fragment;

    @Override
    public void onSuccess(NetResponse response) {
        //Nothing to do
    }

    @Override
    public void onAuthError(NetResponse response) {
        //Nothing to do
    }


    @Override
    public void onRedirect(NetResponse response) {
        //Nothing to do
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        ProsensePacketContainerFragment packetFragment = new ProsensePacketContainerFragment();
        // The fragment is kept as a ScreenNavigator only so it can be asked about back presses.
        // The cast throws if the fragment does not implement that interface.
        fragment = (ScreenNavigator) packetFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.parent, packetFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment first. Only when it returns false does the activity pop its
        // own back stack, or finish when that stack is empty.
        if (fragment == null || !fragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }

}
