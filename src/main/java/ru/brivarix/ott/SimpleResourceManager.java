/*
 * Keeps the login session (auth data, media token with the time it was set, manifest timestamp) as
 * a process-wide singleton. The singleton is serialized through Base64Codec into default shared
 * preferences under "auth_data" and restored on the first getInstance. The channel map lives only
 * in memory. It is merged with the static manifest's channel list to build id lists, and it is
 * filtered against a schedule to build sorted channels. setAuthData also switches the manifest's
 * channel list by user type. logout resets token, channels and auth data, saves that state, and
 * clears the application's cache.
 */
package ru.brivarix.ott;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.arellomobile.mvp.AccountHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.brivarix.ott.net.Base64Codec;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataChannelMap;
import ru.brivarix.ott.net.data.DataMDSToken;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;

public class SimpleResourceManager implements Serializable {

    private static transient SimpleResourceManager instance;
    /**
     * If the saved form no longer matches this class, decoding fails, and loadFromPrefs falls back
     * to a fresh instance.
     */
    private static final long serialVersionUID = 4L;
    /**
     * Static, so it is shared and never part of the saved state.
     */
    private static DataManifest2 manifest = DataManifest2.getInstance();
    private DataMDSToken mdsMetaData;
    private long timeStampManifest;
    /**
     * Seconds since the epoch when a token was last set; 0 after it is cleared.
     */
    private long startTimeValidToken;

    /**
     * Transient fields are not restored by deserialization and come back null or false, so
     * loadFromPrefs has to recreate channels.
     */
    public transient HashMap<Integer, DataChannelMap.ChannelMap> channels = new HashMap<>();
    private DataAuth.AuthResourceData authData = new DataAuth.AuthResourceData();
    private transient boolean loaded = false;
    private transient boolean paused = false;

    /**
     * Only the first call reads preferences; later calls ignore the context.
     */
    public static SimpleResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = loadFromPrefs(context);
            return instance;
        }
        return instance;
    }

    private static SimpleResourceManager loadFromPrefs(Context context) {

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String prefValue = sharedPrefs.getString("auth_data", null);
        if (prefValue != null) {
            // Any decode or cast failure is logged and falls through to an empty manager, so the
            // saved session is lost.
            try {
                SimpleResourceManager resourceManager = (SimpleResourceManager) Base64Codec.decode(prefValue);
                resourceManager.channels = new HashMap<>();
                return resourceManager;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new SimpleResourceManager();
    }


    public static DataChannel randomChannel() {
        List<DataChannel> channelList = manifest.getChannels();
        // nextInt(size) picks an index from 0 to size-1; an empty channel list makes nextInt throw
        // IllegalArgumentException.
        int ind = (new Random()).nextInt(channelList.size());
        return channelList.get(ind);
    }

    public static DataManifest2 getManifest() {
        return manifest;
    }

    /**
     * Example: manifest ids [5, 7] and channel keys {7, 9} give [5, 7, 9] when authorized and [5,
     * 7] when not.
     */
    public final List<Integer> getChannelIds() {
        final List<Integer> result = new ArrayList<>();

        for (DataChannel channel : manifest.getChannels()) {
            result.add(channel.stationId);
        }

        // Ids that appear only in channels are appended after the manifest ids, without
        // duplicates, and only when AccountHelper.isAuthorized(...) returns true.
        if (AccountHelper.isAuthorized(BeelineApplication.getAppContext())) {
            for (Integer id : channels.keySet()) {
                if (!result.contains(id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    public final List<DataChannel> getChannelsWithSchedule(Map<Integer, List<DataShedule>> schedule) {
        final List<DataChannel> result = new ArrayList<>();
        // Keeps only ids present in both channels and schedule; schedule ids with no channel entry
        // are ignored.
        for (Integer id : channels.keySet()) {
            if (schedule.containsKey(id)) {
                final DataChannelMap.ChannelMap channelMap = channels.get(id);
                final DataChannel channel = new DataChannel();
                channel.stationId = id;
                channel.name = channelMap.name;
                channel.order = channelMap.channelNumber;
                channel.stream = channelMap.stream;
                channel.isLotAvailable = channelMap.isLottAvailable;
                result.add(channel);
            }
        }

        // HashMap iteration order is arbitrary, so sorting by channel number gives the only
        // ordering. Channel numbers 12 and 3 come out as 3, then 12.
        Collections.sort(result, new Comparator<DataChannel>() {
            @Override
            public int compare(DataChannel channel1, DataChannel channel2) {
                return channel1.order - channel2.order;
            }
        });

        return result;
    }

    public final void setTimeStampManifest(long tsm) {
        timeStampManifest = tsm;
    }

    public final void setAuthData(DataAuth.AuthResourceData data) {
        authData = data;
        // Mutates the shared static manifest, so every caller of getManifest sees the new channel
        // selection.
        manifest.selectChannelList(authData.userType);
    }

    public final void setMdsToken(DataMDSToken data) {
        if (data != null) {
            // Milliseconds are truncated to seconds, so 123456789 ms becomes 123456.
            startTimeValidToken = System.currentTimeMillis() / 1000;
        } else {
            startTimeValidToken = 0;
        }
        mdsMetaData = data;
    }

    public final void setLoaded(boolean flag) {
        loaded = flag;
    }

    public final void saveToPrefs(Context context) {
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor e = sharedPrefs.edit();
        try {
            String v = Base64Codec.encode(this);
            e.putString("auth_data", v);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // commit writes synchronously. If encoding failed, nothing was put, and the previous
        // auth_data stays.
        e.commit();
    }

    public final void setPaused(boolean flag) {
        paused = flag;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isManifestValid(long tsm) {
        // With a stored timestamp of 100, an argument of 100 is valid and 101 is not.
        return tsm <= timeStampManifest;
    }

    public final void logout(Context context) {
        // State is reset before saveToPrefs, so the persisted session is the logged-out one.
        setMdsToken(null);
        channels.clear();
        setAuthData(new DataAuth.AuthResourceData());
        saveToPrefs(context);
        BeelineApplication.getInstance().getResourceManager().clearCache();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final DataAuth.AuthResourceData getAuthData() {
        return authData;
    }

    public final DataMDSToken getMdsToken() {
        return mdsMetaData;
    }
}
