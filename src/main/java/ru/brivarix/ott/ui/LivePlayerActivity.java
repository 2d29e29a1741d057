package ru.brivarix.ott.ui;

import android.os.Bundle;

import ru.brivarix.ott.R;
import ru.brivarix.ott.fragments.VideoPlayFragment;
import ru.brivarix.ott.net.data.DataChannel;

/**
 * Live TV player screen: hosts VideoPlayFragment. The channel to start with comes as extra
 * ru.brivarix.ott.types.CHANNEL; without it the player starts with the last watched channel.
 */
public class LivePlayerActivity extends NetworkActivity {
    public static final String EXTRA_CHANNEL = "ru.brivarix.ott.types.CHANNEL";

    /**
     * Set while the timeline overlay is open over the player; the player then keeps its controls
     * hidden and leaves error dialogs for later.
     */
    public boolean autoPlayPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host_layout);
        if (savedInstanceState == null) {
            VideoPlayFragment fragment = new VideoPlayFragment();
            DataChannel channel = (DataChannel) getIntent().getSerializableExtra(EXTRA_CHANNEL);
            if (channel != null) {
                Bundle args = new Bundle();
                args.putSerializable("data", channel);
                fragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
