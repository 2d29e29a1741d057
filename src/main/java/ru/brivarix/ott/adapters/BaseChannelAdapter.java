package ru.brivarix.ott.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;

/**
 * One row per channel of the manifest's selected channel list, in manifest order; with
 * availableOnly only the channels that can be played (isLotAvailable). The programmes of the day
 * come keyed by station id. The row id is the station id.
 */
public abstract class BaseChannelAdapter extends BaseAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected final DataManifest2 manifest;
    protected final Map<Integer, List<DataShedule>> schedulesByStation;
    protected final List<DataChannel> channels = new ArrayList<>();
    protected KindOfTV kindOfTV;
    /**
     * Station ids of the channels the user opened; the fragment hands in one array for all its
     * adapters, so the marks outlive a rebuild of the list.
     */
    protected SparseBooleanArray expandedChannels = new SparseBooleanArray();

    public BaseChannelAdapter(Context context, Map<Integer, List<DataShedule>> schedulesByStation, DataManifest2 manifest, KindOfTV kindOfTV, boolean availableOnly) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.manifest = manifest;
        this.schedulesByStation = schedulesByStation;
        this.kindOfTV = kindOfTV;
        // The rows are chosen once, here. Later changes to the manifest or to isLotAvailable do
        // not alter the list.
        for (DataChannel channel : manifest.getChannels()) {
            if (!availableOnly || channel.isLotAvailable) {
                channels.add(channel);
            }
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Two channels with the same station id would give two rows the same id.
        return channels.get(position).stationId;
    }

    public final DataChannel getChannel(int position) {
        return channels.get(position);
    }

    /**
     * The channel's programmes of the day, or an empty list.
     */
    public final List<DataShedule> getChannelSchedules(DataChannel channel) {
        List<DataShedule> schedules = schedulesByStation.get(channel.stationId);
        return schedules != null ? schedules : Collections.<DataShedule>emptyList();
    }

    /**
     * The programme on air now, or null.
     */
    protected final DataShedule getCurrentSchedule(DataChannel channel) {
        // Taken once, so every programme is compared against the same instant.
        DateTime now = DateTime.now();
        for (DataShedule schedule : getChannelSchedules(channel)) {
            // The start counts and the end does not: a 10:00 to 11:00 programme is current at
            // 10:00 but not at 11:00. When programmes overlap, the first in list order wins.
            if (!schedule.startUtc.isAfter(now) && schedule.endUtc.isAfter(now)) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * The array is taken as it is, not copied, so later expandChannel marks land in the caller's
     * array.
     */
    public void setKindOfTv(SparseBooleanArray expandedChannels, KindOfTV kindOfTV) {
        this.expandedChannels = expandedChannels;
        this.kindOfTV = kindOfTV;
        notifyDataSetChanged();
    }

    public final void expandChannel(DataChannel channel) {
        expandedChannels.put(channel.stationId, true);
        notifyDataSetChanged();
    }
}
