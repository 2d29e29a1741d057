package ru.brivarix.ott.adapters;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.brivarix.ott.net.KindOfTV;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.MainActivity;

/**
 * Channel rows that can offer the packets holding a channel and start playing it.
 */
public abstract class BaseScheduleAdapter extends BaseChannelAdapter {
    /**
     * Set once the user pressed "activate" in a row.
     */
    protected boolean activated;

    public BaseScheduleAdapter(Context context, Map<Integer, List<DataShedule>> schedulesByStation, DataManifest2 manifest, KindOfTV kindOfTV, boolean availableOnly) {
        super(context, schedulesByStation, manifest, kindOfTV, availableOnly);
    }

    /**
     * The manifest packets that list the channel, in the channel's order; ids the manifest does
     * not know are left out.
     */
    protected final List<Packet> getChannelPackets(DataChannel channel) {
        List<Packet> result = new ArrayList<>();
        // A packet id repeated in the channel gives that packet twice.
        for (int packetId : channel.packets) {
            Packet packet = manifest.settings.packets.get(packetId);
            if (packet != null) {
                result.add(packet);
            }
        }
        return result;
    }

    protected final void playChannel(DataChannel channel) {
        // The channel goes to MainActivity as an extra of the play action, so MainActivity gets
        // its own copy, not this object.
        context.startActivity(new Intent(context, MainActivity.class).setAction("ru.brivarix.ott.actions.START_VIDEO_PLAY").putExtra("ru.brivarix.ott.types.CHANNEL", channel));
    }
}
