// Stand-in for ExoPlayer 2's MediaSource: names the media at a URI. Nothing is loaded, so the duration
// is unknown (TIME_UNSET) unless a test has given one for that URI with setDuration.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MediaSource {

    /** C.TIME_UNSET: an unknown time. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private static final Map<Uri, Long> DURATIONS = new ConcurrentHashMap<>();

    private final Uri uri;

    protected MediaSource(Uri uri) {
        this.uri = uri;
    }

    /** Gives the duration in ms of the media at uri, as if it had been read from the media. */
    public static void setDuration(Uri uri, long durationMs) {
        DURATIONS.put(uri, durationMs);
    }

    /** The duration in ms, or TIME_UNSET. */
    public long getDurationMs() {
        Long duration = uri == null ? null : DURATIONS.get(uri);
        return duration == null ? TIME_UNSET : duration;
    }
}
