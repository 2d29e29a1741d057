package ru.brivarix.ott.chromecast;

import com.google.android.gms.cast.MediaInfo;

import java.util.Map;

import ru.brivarix.ott.net.data.DataChannel;

/**
 * Builds what is sent to a cast device.
 */
public final class CastUtils {

    private CastUtils() {
    }

    /**
     * The media of a live channel: its stream URL is the content id the receiver plays. The cast
     * MediaInfo carries the content id only, so the request headers of the local player are not
     * passed on to the receiver.
     */
    public static MediaInfo createMedia(DataChannel channel, Map<String, String> headers) {
        // Only the URL is sent. Content type, stream type and metadata are left unset.
        return new MediaInfo(channel.stream);
    }
}
