/*
 * Shows channels in a list row by row and loads their logos in batches instead of one by one as
 * rows are bound. getView fills each row from its ChannelViewHolder and records the row's icon
 * view and logo address in pendingLogos. It then re-arms a 500 ms callback on the parent, and run
 * hands every recorded pair to the ImageLoader. When a logo is set, onImageSet hides the row's
 * name text, so a row shows either its logo or its name.
 */
package ru.brivarix.ott.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.R;
import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.utils.ImageLoader;
import ru.brivarix.ott.utils.ImageUtils;

public final class ChannelListAdapter extends BaseChannelAdapter implements ImageUtils.ImageLoadListener, Runnable {

    /**
     * Keyed by the icon view, so a view recycled and rebound before the batch runs keeps only its
     * latest address, and only that logo is loaded into it.
     */
    private HashMap<ImageView, Uri> pendingLogos = new HashMap<>();
    private ImageLoader imageLoader;

    public ChannelListAdapter(Context context, Map<Integer, List<DataShedule>> programs, DataManifest2 manifest, KindOfTV kindOfTV) {
        super(context, programs, manifest, kindOfTV, false);
        // The loader gets the no-icon drawable; onImageSet below is called back through the
        // listener set on the next line.
        imageLoader = com.arellomobile.mvp.AccountHelper.newImageLoader(context, R.drawable.channel_no_icon);
        imageLoader.setLoadListener(this);
    }

    /**
     * Hides the name text in the same parent as the icon view once a logo arrives; getView makes
     * the name visible again on every bind.
     */
    @Override
    public void onImageSet(ImageView imageView) {
        ((ViewGroup) imageView.getParent()).findViewById(R.id.name).setVisibility(View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;

        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.channel_view_item, null);
            // The background is set only on freshly inflated rows; recycled rows keep it from
            // their first use.
            v.setBackgroundResource(R.drawable.list_menu_bg);
            holder = new ChannelViewHolder(v);
        } else {
            holder = (ChannelViewHolder) v.getTag();
        }

        DataChannel channel = getChannel(position);

        // A recycled row may still show an earlier channel's logo with its name hidden, so both
        // are reset before the new logo loads.
        holder.icon.setImageResource(R.drawable.channel_no_icon);
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(channel.name);

        if (channel.isLotAvailable) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.INVISIBLE);
        }

        // The lock shows only for an unavailable channel outside HomeTV; an unavailable HomeTV
        // channel shows neither lock nor play icon.
        if (!channel.isLotAvailable && kindOfTV != KindOfTV.HomeTV) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.INVISIBLE);
        }

        // Base and file name are joined by plain concatenation, so any separator between them must
        // come from link2logos.
        String imgUrl = manifest.settings.link2logos + channel.getLogoFileName();
        pendingLogos.put(holder.icon, Uri.parse(imgUrl));
        holder.icon.setTag(channel);

        // Logos are loaded in a batch once scrolling settles
        parent.removeCallbacks(this);
        // Each bind cancels the pending callback and posts a new one, so during fast scrolling the
        // batch waits until 500 ms pass with no new bind.
        parent.postDelayed(this, 500);
        return v;
    }

    @Override
    public void run() {
        // Runs on the thread of the parent's message queue, as getView does, so the map is not
        // touched by both at once.
        for (Map.Entry<ImageView, Uri> entry : pendingLogos.entrySet()) {
            imageLoader.loadImage(entry.getValue(), entry.getKey());
        }
        pendingLogos.clear();
    }
}
