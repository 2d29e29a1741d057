package ru.brivarix.ott.chromecast;

import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.concurrent.CopyOnWriteArraySet;

import ru.brivarix.ott.chromecast.callbacks.CastCallback;
import ru.brivarix.ott.chromecast.exceptions.NoConnectionException;
import ru.brivarix.ott.chromecast.exceptions.TransientNetworkDisconnectionException;

/**
 * The app's cast session, one per process (see BeelineApplication.getCastManager): it connects
 * to a cast device the user picked, runs the receiver application named by the application id on
 * it, and drives that receiver's media player. Every change is reported to the registered
 * CastCallbacks.
 * <p>
 * A session exists only once a device has been picked (onDeviceSelected). Without one,
 * isConnected() is false, the remote-player calls throw NoConnectionException, and the callers
 * keep playback on this device.
 */
public final class CastManager {

    private static final String TAG = "CastManager";

    /** Mode flag: every session event is also written to the log. */
    public static final int MODE_DEBUG = 1;

    private static CastManager instance;

    private final String applicationId;
    /**
     * Copy-on-write iteration lets a callback add or remove callbacks while events are sent. A
     * callback added twice is registered once.
     */
    private final CopyOnWriteArraySet<CastCallback> callbacks = new CopyOnWriteArraySet<>();
    private Context context;
    private int mode;

    /** The connected device, or null when there is no session. */
    private String device;
    /** The device of the last session that was not ended by the user, for reconnecting. */
    private String lastDevice;
    private MediaInfo remoteMedia;
    private int playbackStatus = MediaStatus.PLAYER_STATE_IDLE;

    private CastManager(Context context, String applicationId) {
        // The application context keeps the process-wide manager from holding on to an activity.
        this.context = context.getApplicationContext();
        this.applicationId = applicationId;
    }

    /**
     * Creates the process's manager for the receiver application applicationId. targetActivity
     * would be the screen that a cast notification opens; the app passes null (no such screen).
     */
    public static synchronized CastManager create(Context context, String applicationId, Class<?> targetActivity) {
        // Only the first call builds the manager. A later applicationId is ignored.
        if (instance == null) {
            instance = new CastManager(context, applicationId);
        }
        return instance;
    }

    /** Sets the mode flags (MODE_*). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Binds the manager to the caller's application context. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        log("init for " + applicationId);
    }

    public void addCallback(CastCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(CastCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isConnected() {
        return device != null;
    }

    /**
     * The cast button: the menu item menuId is shown only while a cast device is known (the
     * connected one or that of the last session). Returns the item, or null if the menu lacks it.
     */
    public MenuItem addMenuItem(Menu menu, int menuId) {
        MenuItem item = menu.findItem(menuId);
        if (item != null) {
            item.setVisible(device != null || lastDevice != null);
        }
        return item;
    }

    /**
     * Resumes the last session on its device when there is no session now and that session was
     * not ended by the user. showDialog and timeoutSeconds bound how the library waits for the
     * device; here the device answers at once or not at all.
     */
    public void reconnectSessionIfPossible(Context context, boolean showDialog, int timeoutSeconds) {
        if (device == null && lastDevice != null) {
            log("reconnecting to " + lastDevice);
            onDeviceSelected(lastDevice);
        }
    }

    /**
     * The user picked a cast device (null: the user unpicked it). Connecting runs the receiver
     * application on it; its player starts idle.
     */
    public void onDeviceSelected(String selectedDevice) {
        if (selectedDevice == null) {
            disconnect();
            return;
        }
        device = selectedDevice;
        // Picking a device while another is connected switches over without onDisconnected being
        // sent.
        lastDevice = selectedDevice;
        remoteMedia = null;
        playbackStatus = MediaStatus.PLAYER_STATE_IDLE;
        log("connected to " + device);
        // Every callback receives onConnected before any receives onApplicationConnected.
        for (CastCallback callback : callbacks) {
            callback.onConnected();
        }
        for (CastCallback callback : callbacks) {
            callback.onApplicationConnected();
        }
    }

    /** Ends the session at the user's request; it will not be resumed. */
    public void disconnect() {
        // Cleared even when there is no session, so a later reconnectSessionIfPossible does
        // nothing.
        lastDevice = null;
        // With no session, no callback is sent.
        if (device == null) {
            return;
        }
        log("disconnected from " + device);
        device = null;
        remoteMedia = null;
        playbackStatus = MediaStatus.PLAYER_STATE_IDLE;
        for (CastCallback callback : callbacks) {
            callback.onDisconnected();
        }
    }

    /** The receiver player's state, a MediaStatus.PLAYER_STATE_* value (idle without a session). */
    public int getPlaybackStatus() {
        return playbackStatus;
    }

    /** The media loaded on the receiver, or null if none is. */
    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMedia;
    }

    /** Loads media on the receiver at position (ms), playing it if autoPlay, else paused. */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMedia = media;
        // media must not be null, since its content id is read here.
        log("load " + media.getContentId() + " at " + position);
        for (CastCallback callback : callbacks) {
            // Callbacks learn of the new media before its player state, which is PAUSED when
            // autoPlay is false.
            callback.onRemoteMediaPlayerMetadataUpdated();
        }
        updatePlaybackStatus(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void play() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkRemoteMedia();
        updatePlaybackStatus(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void pause() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkRemoteMedia();
        updatePlaybackStatus(MediaStatus.PLAYER_STATE_PAUSED);
    }

    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        // Only NoConnectionException is thrown here. The other exception is declared, so callers
        // handle both.
        if (device == null) {
            throw new NoConnectionException();
        }
    }

    private void checkRemoteMedia() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        // Connected but with nothing loaded is reported the same way as no session.
        if (remoteMedia == null) {
            throw new NoConnectionException();
        }
    }

    private void updatePlaybackStatus(int status) {
        // Callbacks are told even when the state has not changed.
        playbackStatus = status;
        for (CastCallback callback : callbacks) {
            callback.onRemoteMediaPlayerStatusUpdated(status);
        }
    }

    private void log(String message) {
        // A bit test, so other mode flags can be set alongside MODE_DEBUG.
        if ((mode & MODE_DEBUG) != 0) {
            Log.d(TAG, message);
        }
    }
}
