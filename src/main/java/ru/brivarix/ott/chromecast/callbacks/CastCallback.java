package ru.brivarix.ott.chromecast.callbacks;

import com.google.android.gms.common.ConnectionResult;

/**
 * Events of a cast session, reported by CastManager to every registered callback on the main
 * thread: the connection to a cast device, the receiver application on it, and its media player.
 */
public interface CastCallback {

    /** A cast device has been connected. */
    void onConnected();

    /** The cast device has been disconnected; playback belongs to this device again. */
    void onDisconnected();

    /** The receiver application runs on the connected device; media can be loaded now. */
    void onApplicationConnected();

    /** Connecting to a cast device failed; returns true when the failure was handled. */
    boolean onConnectionFailed(ConnectionResult result);

    /** The receiver application stopped, with the status code that stopped it. */
    void onApplicationDisconnected(int errorCode);

    /** The receiver application reports a new status text. */
    void onApplicationStatusChanged(String appStatus);

    /** Stopping the receiver application failed with this status code. */
    void onApplicationStopFailed(int errorCode);

    /** The media loaded on the receiver has changed. */
    void onRemoteMediaPlayerMetadataUpdated();

    /** A request to the receiver failed; statusCode 1 means the media could not be played. */
    void onFailed(int resourceId, int statusCode);

    /** The receiver's player state changed to one of the MediaStatus.PLAYER_STATE_* values. */
    void onRemoteMediaPlayerStatusUpdated(int playerState);
}
