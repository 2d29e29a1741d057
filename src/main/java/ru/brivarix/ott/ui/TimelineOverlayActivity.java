/*
 * Hosts TimelineOverlayFragment in fragment_container and passes it the channel from
 * EXTRA_CURRENT_CHANNEL to mark.
 */
package ru.brivarix.ott.ui;

import android.os.Bundle;

import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.TimelineOverlayFragment;
import ru.brivarix.ott.net.data.DataChannel;

/**
 * The channel picker over the player: hosts TimelineOverlayFragment with the channel now playing
 * (extra ru.brivarix.ott.types.CURRENT_CHANNEL) marked.
 */
public class TimelineOverlayActivity extends NetworkActivity {
    public static final String EXTRA_CURRENT_CHANNEL = "ru.brivarix.ott.types.CURRENT_CHANNEL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_layout);
        // The fragment is added only on a first creation. After a restore the fragment manager
        // brings back the fragment it already holds, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            TimelineOverlayFragment fragment = new TimelineOverlayFragment();
            // When the extra is missing, this passes null.
            fragment.setSelectedChannel((DataChannel) getIntent().getSerializableExtra(EXTRA_CURRENT_CHANNEL));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
