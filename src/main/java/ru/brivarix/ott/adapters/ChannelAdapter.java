/*
 * Lists only the playable channels, because the constructor fixes KindOfTV.None and availableOnly
 * to true. Each row shows the channel name and the programme on air now. Inflated rows are reused
 * through ChannelViewHolder, which also keeps the channel bound to its row for getChannel.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * The playable channels, each with the programme on air now; used by the channel picker over
 * the player.
 */
public final class ChannelAdapter extends BaseChannelAdapter {
    /**
     * Prints 24-hour hours and minutes, so a programme starting at 18:05 titled News reads "18:05
     * News".
     */
    private static final DateTimeFormatter TIME = DateTimeFormat.forPattern("HH:mm");

    public ChannelAdapter(Context context, Map<Integer, List<DataShedule>> schedulesByStation, DataManifest2 manifest) {
        super(context, schedulesByStation, manifest, KindOfTV.None, true);
    }

    /**
     * Returns the adapter's own list rather than a copy, so a change to it alters the rows without
     * notifying the list.
     */
    public final List<DataChannel> getChannels() {
        return channels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        // A view is inflated and its holder stored as the tag only when no recycled row is
        // offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_now_item, parent, false);
            holder = new ChannelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        // Overwritten on every bind, since a recycled row may still hold another channel.
        holder.channel = channels.get(position);
        holder.name.setText(holder.channel.name);
        // All channels here are playable, so the lock is always hidden.
        holder.lockIcon.setVisibility(View.GONE);
        DataShedule current = getCurrentSchedule(holder.channel);
        // Nothing on air clears the text, so a recycled row drops the previous programme.
        holder.programme.setText(current == null ? "" : TIME.print(current.startUtc) + " " + current.title);
        return convertView;
    }

    /**
     * Looks up a row's views once per inflated row; RecordListAdapter reuses it with the same
     * layout.
     */
    public static final class ChannelViewHolder {
        final TextView name;
        final TextView programme;
        final View lockIcon;
        DataChannel channel;

        ChannelViewHolder(View row) {
            name = (TextView) row.findViewById(R.id.name);
            programme = (TextView) row.findViewById(R.id.text2);
            lockIcon = row.findViewById(R.id.lock_icon);
        }

        public DataChannel getChannel() {
            return channel;
        }
    }
}
