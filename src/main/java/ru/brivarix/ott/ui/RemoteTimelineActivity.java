/*
 * Lists the channels of the paired set-top box. onCreate sends a CHANNELS command through
 * CompanionService using the CompanionManager instance, with this activity as the listener.
 * onResponse fills the list from a ChannelListResponse. A failure to send and an error reported by
 * the service both end in the same pult connection error.
 */
package ru.brivarix.ott.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.IOException;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.R;
import ru.brivarix.ott.adapters.TimelineAdapter;
import ru.brivarix.ott.core.client.Command;
import ru.brivarix.ott.core.client.CompanionManager;
import ru.brivarix.ott.core.client.CompanionService;
import ru.brivarix.ott.core.response.ChannelListResponse;
import ru.brivarix.ott.core.response.ResponseParser;
import ru.brivarix.ott.utils.ErrorType;

/**
 * The paired set-top box's channel list, each channel with its current programme.
 */
public class RemoteTimelineActivity extends LifecycleActivity implements CompanionService.ResponseListener {

    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_timeline_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.lay_channels);
        }

        listView = (ListView) findViewById(android.R.id.list);
        try {
            // An IOException thrown while sending is passed to onError, so it is reported the same
            // way as an error from the service.
            CompanionService.getInstance(this).send(new Command(Command.MediaApi.CHANNELS), CompanionManager.getInstance(), this);
        } catch (IOException e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    @Override
    public void onResponse(ResponseParser result, Command.MediaApi api) {
        // Any other response type is ignored, which leaves the list empty.
        if (result instanceof ChannelListResponse) {
            listView.setAdapter(new TimelineAdapter(this, ((ChannelListResponse) result).channels));
        }
    }

    @Override
    public void onError(String message) {
        // The message is not used; every error shows the same PULT_CONNECTION_ERROR.
        AppUtils.showError(this, ErrorType.PULT_CONNECTION_ERROR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
