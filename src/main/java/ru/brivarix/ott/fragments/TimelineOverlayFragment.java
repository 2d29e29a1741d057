/*
 * A full-screen channel picker shown over playback. A GET_TV_PROGRAMM success or an adapter data
 * change fills a single-choice list from the day ONE schedule through ChannelAdapter. The row
 * whose stationId matches the channel given to setSelectedChannel is checked and then centred once
 * the list is laid out. Picking another channel closes the overlay and starts that channel through
 * MainActivity; picking the current one or pressing home only closes it. setSelectedChannel must
 * be called before onActivityCreated for the title to be set, and before the list fills for the
 * row to be checked.
 */
package ru.brivarix.ott.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.R;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.adapters.ChannelAdapter;
import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.request.RequestType;
import ru.brivarix.ott.ui.MainActivity;

public final class TimelineOverlayFragment extends TvProgrammFragment implements AdapterView.OnItemClickListener, TvProgrammFragment.OnProgrammDataListener {
    ListView scheduleList;
    private TextView emptyMessage;
    private DataChannel selectedChannel;
    /**
     * Index of the selected channel in the adapter's channel list. It stays 0 if no match is found
     * and is checked again during flings.
     */
    int selectedPosition;

    private void setEmptyVisibility(final int visibility) {
        this.emptyMessage.setVisibility(visibility);
    }

    private void populateChannels() {
        this.setEmptyVisibility(View.GONE);
        final Map<Integer, List<DataShedule>> clearSchedule = ((BeelineApplication)this.mainActivity.getApplication()).getResourceManager().getScheduleMap(ProgrammCache.SelectedDay.ONE);
        final ChannelAdapter channelAdapter = new ChannelAdapter(this.mainActivity, clearSchedule, DataManifest2.getInstance());
        this.scheduleList.setAdapter(channelAdapter);
        final List<DataChannel> channels = channelAdapter.getChannels();
        // A linear search by stationId. With no selected channel or no match, nothing is checked
        // and selectedPosition keeps its old value.
        for (int size = channels.size(), i = 0; i < size; ++i) {
            if (this.selectedChannel != null && this.selectedChannel.stationId == channels.get(i).stationId) {
                this.selectedPosition = i;
                this.scheduleList.setItemChecked(this.selectedPosition, true);
                break;
            }
        }
        final TimelineOverlayFragment timelineOverlayFragment = this;
        // center the checked channel once the list has been laid out
        this.scheduleList.post(new Runnable() {
            @Override
            public final void run() {
                // An empty list is not scrolled.
                if (timelineOverlayFragment.scheduleList.getAdapter().getCount() > 0) {
                    timelineOverlayFragment.scheduleList.requestFocusFromTouch();
                    // The offset puts the row's top at half of the list height minus one row,
                    // centring it: an 800 px list with 100 px rows gives 350 px.
                    timelineOverlayFragment.scheduleList.setSelectionFromTop(timelineOverlayFragment.scheduleList.getCheckedItemPosition(), (timelineOverlayFragment.scheduleList.getHeight() - timelineOverlayFragment.scheduleList.getChildAt(0).getHeight()) / 2);
                }
            }
        });
    }

    /**
     * Finishes the host activity with a slide-down exit animation.
     */
    private void closeOverlay() {
        this.mainActivity.finish();
        this.mainActivity.overridePendingTransition(0, R.anim.slide_from_top_to_bottom);
    }

    @Override
    public final View CreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.timeline_overlay_fragment, viewGroup, false);
    }

    public final void setSelectedChannel(final DataChannel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    @Override
    public final int getFragmentOrientation() {
        // In dual layout the parent's orientation applies; otherwise the overlay follows the
        // sensor.
        if (this.isDual()) {
            return super.getFragmentOrientation();
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // The forced non-fullscreen flag is cleared, then the window goes fullscreen.
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final ActionBar supportActionBar = this.mainActivity.getSupportActionBar();
        supportActionBar.show();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        if (Build.VERSION.SDK_INT >= 14) {
            supportActionBar.setLogo(R.drawable.guide_active);
        }
        // The title is set only if a channel was given before this runs.
        if (this.selectedChannel != null) {
            supportActionBar.setTitle(this.selectedChannel.name);
        }
        this.setHasOptionsMenu(true);
        final View view = this.getView();
        (this.scheduleList = (ListView)view.findViewById(R.id.list)).setOnItemClickListener(this);
        // Single choice, so setItemChecked leaves only one row marked.
        this.scheduleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.scheduleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }

            @Override
            public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                // The selected row is checked again while the list flings.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    TimelineOverlayFragment.this.scheduleList.setItemChecked(TimelineOverlayFragment.this.selectedPosition, true);
                }
            }
        });
        this.emptyMessage = view.findViewById(R.id.empty_msg);
        // INVISIBLE hides the message but keeps its space. populateChannels sets GONE and the
        // error paths set VISIBLE.
        this.setEmptyVisibility(View.INVISIBLE);
        // The data listener is set before setSelectedDay so loading callbacks come to this
        // fragment.
        this.listener = this;
        this.setSelectedDay(ProgrammCache.SelectedDay.ONE);
    }

    @Override
    public final void onAuthError(final NetResponse netResponse) {
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The overlay closes first. The channel is read from the row's view holder tag, not from
        // position, and playback starts only when it differs from the current channel.
        this.closeOverlay();
        final DataChannel channel = ((ChannelAdapter.ChannelViewHolder)view.getTag()).getChannel();
        if (this.selectedChannel == null || this.selectedChannel.stationId != channel.stationId) {
            this.mainActivity.getSupportActionBar().setTitle(channel.name);
            this.startActivity(new Intent(this.mainActivity, MainActivity.class).setAction("ru.brivarix.ott.actions.START_VIDEO_PLAY").putExtra("ru.brivarix.ott.types.CHANNEL", channel));
            this.mainActivity.overridePendingTransition(0, R.anim.slide_from_top_to_bottom);
        }
    }

    @Override
    public final void onNetworkError(final NetResponse netResponse) {
        super.onNetworkError(netResponse);
        this.setEmptyVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Only home is handled here; it closes the overlay and consumes the event.
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case android.R.id.home: {
                this.closeOverlay();
                return true;
            }
        }
    }

    @Override
    public final void onRedirect(final NetResponse netResponse) {
        this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(netResponse.redirectUrl)));
        this.getActivity().finish();
    }

    @Override
    public final void onServerError(final String s, final NetResponse netResponse) {
        super.onServerError(s, netResponse);
        this.setEmptyVisibility(View.VISIBLE);
    }

    @Override
    public final void onSuccess(final NetResponse netResponse) {
        super.onSuccess(netResponse);
        // Only programme responses fill the list; other request types change nothing here.
        if (netResponse.requestType == RequestType.GET_TV_PROGRAMM) {
            this.populateChannels();
        }
    }

    @Override
    public final void onDataChanged() {
        this.populateChannels();
    }
}
