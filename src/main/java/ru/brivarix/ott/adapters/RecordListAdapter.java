/*
 * Lists every channel in the manifest, playable or not, using the same row layout and holder as
 * ChannelAdapter. A row shows a lock when its channel is unavailable, unless the current kind of
 * TV is HomeTV. setKindOfTv refreshes the rows and then notifies the optional DataChangedListener.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.List;
import java.util.Map;

import ru.brivarix.ott.R;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;

/**
 * The day's guide as a list: every channel with the programme on air now. Outside HomeTV a channel
 * that cannot be played shows a lock.
 */
public final class RecordListAdapter extends BaseChannelAdapter {
    private static final DateTimeFormatter TIME = DateTimeFormat.forPattern("HH:mm");

    public interface DataChangedListener {
        void onDataChanged();
    }

    /**
     * Null until setListener is called; a null listener is skipped.
     */
    private DataChangedListener listener;

    public RecordListAdapter(Context context, Map<Integer, List<DataShedule>> schedulesByStation, DataManifest2 manifest, KindOfTV kindOfTV) {
        super(context, schedulesByStation, manifest, kindOfTV, false);
    }

    public final void setListener(DataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A new TV kind changes which rows are locked, so the listener is told to rebuild the list.
     */
    @Override
    public final void setKindOfTv(SparseBooleanArray expandedChannels, KindOfTV kindOfTV) {
        // The base call stores the shared expanded marks and the new kind, and notifies the list,
        // before the listener is told.
        super.setKindOfTv(expandedChannels, kindOfTV);
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelAdapter.ChannelViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_now_item, parent, false);
            holder = new ChannelAdapter.ChannelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChannelAdapter.ChannelViewHolder) convertView.getTag();
        }
        // The channel is read once and also stored in the holder, because rows are recycled.
        DataChannel channel = channels.get(position);
        holder.channel = channel;
        holder.name.setText(channel.name);
        // For example, an unavailable channel shows no lock under HomeTV but shows one under None;
        // an available channel never shows a lock.
        holder.lockIcon.setVisibility(!channel.isLotAvailable && kindOfTV != KindOfTV.HomeTV ? View.VISIBLE : View.GONE);
        DataShedule current = getCurrentSchedule(channel);
        // An empty text when nothing is on air now, so a reused row loses the previous channel's
        // programme.
        holder.programme.setText(current == null ? "" : TIME.print(current.startUtc) + " " + current.title);
        return convertView;
    }
}
