/*
 * Lists channels with each row's long channel name and current program title. The adapter keeps a
 * reference to the caller's list and reads it on every call. Rows are recycled through a
 * TimelineViewHolder stored as the row's tag.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.brivarix.ott.R;
import ru.brivarix.ott.core.response.ChannelListResponse;

public final class TimelineAdapter extends BaseAdapter {

    private List<ChannelListResponse.Channel> items;
    private LayoutInflater inflater;

    public TimelineAdapter(Context context, List<ChannelListResponse.Channel> items) {
        this.items = items;

        // The inflater is fetched once from the given context and used for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list order or length changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TimelineViewHolder holder;
        ChannelListResponse.Channel dataItem = items.get(position);

        if (convertView == null) {
            // Inflated with no parent, so layout params from the root of the XML are not applied.
            convertView = inflater.inflate(R.layout.remote_timeline_item, null);

            holder = new TimelineViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TimelineViewHolder) convertView.getTag();
        }

        // Set on every bind, recycled rows included.
        holder.root.setBackgroundResource(R.drawable.list_menu_bg);
        holder.channelName.setText(dataItem.longName);
        // Every channel must have a non-null program, or this line throws.
        holder.programName.setText(dataItem.program.title);

        return convertView;
    }

    final class TimelineViewHolder {

        public View root;
        public TextView channelName;
        public TextView programName;

        public TimelineViewHolder(View root) {

            this.root = root;

            channelName = (TextView) root.findViewById(R.id.chName);
            programName = (TextView) root.findViewById(R.id.prName);
        }
    }
}
