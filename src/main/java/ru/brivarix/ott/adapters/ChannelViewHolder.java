/*
 * Looks up a channel row's icon, name, lock and play views once and stores itself as the row's
 * tag, where ChannelListAdapter reads it back for recycled rows.
 */
package ru.brivarix.ott.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivarix.ott.R;

class ChannelViewHolder {

    ImageView icon;
    TextView title;
    View lockIcon;
    View playIcon;

    ChannelViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.name);
        lockIcon = view.findViewById(R.id.lock_icon);
        playIcon = view.findViewById(R.id.play_icon);

        view.setTag(this);
    }
}
