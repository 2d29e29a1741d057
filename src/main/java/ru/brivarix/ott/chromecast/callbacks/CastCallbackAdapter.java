/*
 * Each of the ten CastCallback events gets an empty body here, and the one event that returns a
 * value reports every connection failure as unhandled.
 */
package ru.brivarix.ott.chromecast.callbacks;

import com.google.android.gms.common.ConnectionResult;

/**
 * A CastCallback that ignores every event, so a listener overrides only the events it needs.
 */
public class CastCallbackAdapter implements CastCallback {

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onApplicationConnected() {
    }

    /**
     * Returning false says the failure was not handled; a subclass that does deal with the failure
     * overrides this and returns true.
     */
    @Override
    public boolean onConnectionFailed(ConnectionResult result) {
        return false;
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
    }

    @Override
    public void onApplicationStatusChanged(String appStatus) {
    }

    @Override
    public void onApplicationStopFailed(int errorCode) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated(int playerState) {
    }
}
