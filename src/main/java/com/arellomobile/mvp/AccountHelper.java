/*
 * Static helpers that read and write the app's account state, stored credentials, subscription
 * list and programme reminders. Account predicates combine two sources. isAuthorized looks at the
 * auth data from SimpleResourceManager, and the account-type and flag keys in the default shared
 * preferences narrow it down, so each Google Play or KEY_VEON check first needs an SSO identity.
 * Packet lookups walk the DataManifest2 singleton's packets map and change each Packet's
 * subscribed flag, so the manifest settings must already be loaded. Reminder methods only run SQL
 * on the Reminders table of a database the caller opens and owns.
 */
package com.arellomobile.mvp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.SimpleResourceManager;
import ru.brivarix.ott.controller.BasePacketHandler;
import ru.brivarix.ott.controller.PurchaseController;
import ru.brivarix.ott.controller.SubscriptionController;
import ru.brivarix.ott.model.PlaybackInfo;
import ru.brivarix.ott.net.data.DataAuth;
import ru.brivarix.ott.net.data.DataChannel;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.PackPricing;
import ru.brivarix.ott.net.data.Packet;
import ru.brivarix.ott.ui.CheckoutActivity;
import ru.brivarix.ott.utils.ConsoleInfo;
import ru.brivarix.ott.utils.CryptoUtils;
import ru.brivarix.ott.utils.ImageLoader;

/**
 * The app's account, packet, credential and reminder helper. Account state comes from the auth
 * data held by SimpleResourceManager plus flags kept in the default shared preferences; packets
 * come from the manifest; reminders live in the Reminders table of the app database.
 */
public final class AccountHelper {

    private static final String TAG = "App";

    /**
     * Preference keys in the default shared preferences; renaming one leaves values already saved
     * under the old name unread, and reads then return their defaults.
     */
    private static final String KEY_LOGIN = "key_login";
    /**
     * Holds the CryptoUtils-encrypted password written by saveCredentials, not the text as typed;
     * getPassword decrypts it.
     */
    private static final String KEY_PASSWORD = "key_plain_password";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String ACCOUNT_LOGIN = "login";
    private static final String ACCOUNT_GOOGLE_PLAY = "google_play";
    private static final String KEY_VEON = "account_veon";
    private static final String KEY_PURCHASED = "account_purchased";
    private static final String KEY_PENDING = "veon_pending";
    /**
     * These four credential keys are read only through stored(), which URL-decodes them, so the
     * values are expected in URL-encoded form.
     */
    private static final String KEY_PURCHASE_LOGIN = "purchase_login";
    private static final String KEY_PURCHASE_PASSWORD = "purchase_password";
    private static final String KEY_FALLBACK_LOGIN = "fallback_login";
    private static final String KEY_FALLBACK_PASSWORD = "fallback_password";
    private static final String KEY_XBR_AUTH = "xbr_auth";
    private static final String KEY_XBR_CTN = "xbr_ctn";
    private static final String KEY_GEO_GRANTS = "geo_ip_grants";
    /**
     * String set of packet string ids from the last server list, as written by
     * setSubscribedPackets.
     */
    private static final String KEY_SUBSCRIBED = "subscribed_packets";
    /**
     * One-shot flag raised by setSubscribedPackets and cleared by the first consumeSwitchedToFree
     * that sees it.
     */
    private static final String KEY_SWITCHED_TO_FREE = "switched_to_free";

    private static final String TABLE_REMINDERS = "Reminders";

    private AccountHelper() {
    }

    /**
     * A null context falls back to the application context. The credential, XBR, geo and packet
     * methods pass null and so always use it.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(
                context != null ? context : BeelineApplication.getAppContext());
    }

    /**
     * May return null when no auth data is held; callers either check it or rely on isAuthorized,
     * which does.
     */
    private static DataAuth.AuthResourceData authData() {
        return SimpleResourceManager.getInstance(BeelineApplication.getAppContext()).getAuthData();
    }

    private static DataManifest2 manifest() {
        return DataManifest2.getInstance();
    }

    // ---------------------------------------------------------------- account

    /** The session is authorised: the auth data holds an SSO identity. */
    public static boolean isAuthorized(Context context) {
        DataAuth.AuthResourceData data = authData();
        return data != null && !TextUtils.isEmpty(data.ssoIdentity);
    }

    /** Authorised through a Google Play purchase. */
    public static boolean isGooglePlayAccount(Context context) {
        // Needs both an SSO identity and the stored type google_play; with no stored type the
        // empty default makes this false.
        return isAuthorized(context) && ACCOUNT_GOOGLE_PLAY.equals(prefs(context).getString(KEY_ACCOUNT_TYPE, ""));
    }

    /** VEON account without a Google Play purchase. */
    public static boolean isVeonWithoutPurchase(Context context) {
        SharedPreferences p = prefs(context);
        // The two KEY_VEON predicates differ only in KEY_PURCHASED, so for an authorised
        // non-Google-Play account with KEY_VEON set exactly one of them holds.
        return isAuthorized(context) && !isGooglePlayAccount(context) && p.getBoolean(KEY_VEON, false) && !p.getBoolean(KEY_PURCHASED, false);
    }

    /** VEON account that bought through Google Play. */
    public static boolean isVeonWithPurchase(Context context) {
        SharedPreferences p = prefs(context);
        return isAuthorized(context) && !isGooglePlayAccount(context) && p.getBoolean(KEY_VEON, false) && p.getBoolean(KEY_PURCHASED, false);
    }

    /** Operator user of home IPTV (not a mobile user type). */
    public static boolean isIptvUser(Context context) {
        DataAuth.AuthResourceData data = authData();
        // Order matters: isAuthorized is false when authData() is null, which stops the && chain
        // before data.hasIptv is read.
        return isAuthorized(context) && !isGooglePlayAccount(context) && data.hasIptv && !"Mobile".equals(data.userType);
    }

    /** True once after the subscription list fell from a paid packet back to free ones. */
    public static boolean consumeSwitchedToFree(Context context) {
        SharedPreferences p = prefs(context);
        boolean switched = p.getBoolean(KEY_SWITCHED_TO_FREE, false);
        // The flag is cleared only when it was set, so a second call returns false until
        // setSubscribedPackets raises it again.
        if (switched) {
            p.edit().putBoolean(KEY_SWITCHED_TO_FREE, false).apply();
        }
        return switched;
    }

    /** The VEON packet still waits to be added. */
    public static boolean isVeonPending(Context context) {
        return prefs(context).getBoolean(KEY_PENDING, false);
    }

    public static void setVeonPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean(KEY_PENDING, pending).apply();
    }

    /** A stored credential pair (purchase-based or fallback) is there to log in with. */
    public static boolean hasStoredCredentials(Context context) {
        SharedPreferences p = prefs(context);
        // Either pair counts, and only the login half of each pair is checked.
        return !TextUtils.isEmpty(p.getString(KEY_PURCHASE_LOGIN, null))
                || !TextUtils.isEmpty(p.getString(KEY_FALLBACK_LOGIN, null));
    }

    /** The device looks rooted: an su binary is present or the build is signed with test keys. */
    public static boolean isRooted() {
        // Test-keys in the build tags is enough on its own; the file checks below run only when it
        // is absent.
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // Common su and Superuser locations; any one existing path makes the result true.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
                "/su/bin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** A subscription request has been answered: nothing is pending any more. */
    public static void clearVeonPending(Context context) {
        // Same stored result as setVeonPending(context, false).
        prefs(context).edit().putBoolean(KEY_PENDING, false).apply();
    }

    /** The sign-in did not complete: the account type is dropped. */
    public static void clearAccountType(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT_TYPE).apply();
    }

    /** The sign-in did not complete: the VEON state is dropped. */
    public static void clearVeonState(Context context) {
        // Removing the keys means later reads fall back to their false defaults, the same values
        // as explicit false.
        prefs(context).edit().remove(KEY_VEON).remove(KEY_PURCHASED).remove(KEY_PENDING).apply();
    }

    /** Signed in with a login and password. */
    public static void setLoginAccount(Context context) {
        prefs(context).edit().putString(KEY_ACCOUNT_TYPE, ACCOUNT_LOGIN).apply();
    }

    /** Signed in with a Google Play purchase. */
    public static void setGooglePlayAccount(Context context) {
        prefs(context).edit().putString(KEY_ACCOUNT_TYPE, ACCOUNT_GOOGLE_PLAY).apply();
    }

    /** A Google Play purchase went through on this device. */
    public static void setPurchased(Context context) {
        prefs(context).edit().putBoolean(KEY_PURCHASED, true).apply();
    }

    /**
     * Only writes a debug log line under the App tag; the report methods below work the same way
     * and change no state.
     */
    public static void reportPremiumActive(Context context) {
        Log.d(TAG, "premium packet active");
    }

    /** Marks the account as a VEON one; a new VEON account has its VEON packet still to add. */
    public static void setVeonAccount(Context context, boolean veon) {
        // The pending flag always follows the VEON flag, so passing false also clears any pending
        // VEON packet.
        prefs(context).edit().putBoolean(KEY_VEON, veon).putBoolean(KEY_PENDING, veon).apply();
    }

    // ---------------------------------------------------------------- credentials

    public static String getLogin() {
        // Stored in plain form; returns the empty default when nothing was saved.
        return prefs(null).getString(KEY_LOGIN, "");
    }

    public static String getPassword() {
        String stored = prefs(null).getString(KEY_PASSWORD, null);
        // A missing or empty value returns "" without calling CryptoUtils.
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            return CryptoUtils.getInstance().decrypt(stored);
        } catch (Exception e) {
            // Any decryption failure also gives "", so callers cannot tell a missing password from
            // an unreadable one.
            return "";
        }
    }

    /**
     * The login is always written. If encryption throws, the old password is removed rather than
     * left paired with the new login.
     */
    public static void saveCredentials(String login, String password) {
        SharedPreferences.Editor editor = prefs(null).edit();
        editor.putString(KEY_LOGIN, login);
        try {
            editor.putString(KEY_PASSWORD, CryptoUtils.getInstance().encrypt(password));
        } catch (Exception e) {
            editor.remove(KEY_PASSWORD);
        }
        // commit() writes synchronously, unlike the apply() calls elsewhere, so the pair is on
        // disk when this returns.
        editor.commit();
    }

    /**
     * A missing key decodes to "". URLDecoder turns '+' into a space and throws
     * IllegalArgumentException on a malformed % escape. The checked exception comes from the
     * charset-name overload.
     */
    private static String stored(String key) throws UnsupportedEncodingException {
        String value = prefs(null).getString(key, "");
        return URLDecoder.decode(value, "UTF-8");
    }

    /** Purchase-based login. */
    public static String getPurchaseLogin() throws UnsupportedEncodingException {
        return stored(KEY_PURCHASE_LOGIN);
    }

    /** Purchase-based password. */
    public static String getPurchasePassword() throws UnsupportedEncodingException {
        return stored(KEY_PURCHASE_PASSWORD);
    }

    /** Fallback login. */
    public static String getFallbackLogin() throws UnsupportedEncodingException {
        return stored(KEY_FALLBACK_LOGIN);
    }

    /** Fallback password. */
    public static String getFallbackPassword() throws UnsupportedEncodingException {
        return stored(KEY_FALLBACK_PASSWORD);
    }

    // ---------------------------------------------------------------- XBR

    public static void setXbrAuth(boolean xbr) {
        prefs(null).edit().putBoolean(KEY_XBR_AUTH, xbr).apply();
    }

    public static void reportFirstXbrLogin() {
        Log.d(TAG, "first xbr login");
    }

    public static void setXbrCtn(String ctn) {
        prefs(null).edit().putString(KEY_XBR_CTN, ctn).apply();
    }

    /** The last sign-in was not a mobile-network (XBR) one. */
    public static boolean isNotXbrAuth() {
        // True when the flag was never stored, because its default is false.
        return !prefs(null).getBoolean(KEY_XBR_AUTH, false);
    }

    /** The account signed in over the mobile network but the device is now on Wi-Fi. */
    public static boolean isXbrOnWifi() {
        // Gives false at once for non-XBR sign-ins, before any system service is queried.
        if (isNotXbrAuth()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) BeelineApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false; only TYPE_WIFI
        // counts, so Ethernet or mobile data return false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---------------------------------------------------------------- geo

    public static void setGeoGrants(String grants) {
        // Comma-separated country codes; once stored they replace the manifest's geoIPGrants in
        // isCountryAllowed.
        prefs(null).edit().putString(KEY_GEO_GRANTS, grants).apply();
    }

    /** The country is allowed: geo checks are off, or it is in the stored comma-separated grants. */
    public static boolean isCountryAllowed(String countryCode) {
        DataManifest2.Settings settings = manifest().settings;
        if (!settings.isGeoIPOn) {
            return true;
        }
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }
        // The manifest default is used only when the key is absent; a stored value, even an empty
        // one, wins.
        String grants = prefs(null).getString(KEY_GEO_GRANTS, settings.geoIPGrants);
        if (grants == null) {
            return false;
        }
        // Whitespace and case are ignored on both sides. Example: grants "RU, by ,KZ" and code
        // "BY": the second part " by " trims to "by" and matches, so the result is true.
        for (String grant : grants.split(",")) {
            if (grant.trim().equalsIgnoreCase(countryCode.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Brings the manifest packets' subscribed state in line with the stored subscription list. */
    public static void syncSubscribedPackets() {
        // When not authorised, the empty set leaves every packet unsubscribed.
        Set<String> ids = isAuthorized(BeelineApplication.getAppContext()) ? storedSubscriptions() : new HashSet<String>();
        for (Packet packet : manifest().settings.packets.values()) {
            // Packets without a string id are never marked subscribed.
            packet.setSubscribed(packet.getPackStringID() != null && ids.contains(packet.getPackStringID()));
        }
    }

    // ---------------------------------------------------------------- reports

    public static void reportScreen(String screen) {
        Log.d(TAG, "screen " + screen);
    }

    public static void reportActivityStart() {
        Log.d(TAG, "activity start");
    }

    public static void reportActivityStop() {
        Log.d(TAG, "activity stop");
    }

    /**
     * Same effect as syncSubscribedPackets.
     */
    public static void restoreSubscribedPackets() {
        syncSubscribedPackets();
    }

    public static void reportCastConnected() {
        Log.d(TAG, "cast connected");
    }

    public static void reportPlayerError(int what, int extra) {
        Log.d(TAG, "player error " + what + "/" + extra);
    }

    public static void reportSubscribe(String packet) {
        Log.d(TAG, "subscribe " + packet);
    }

    public static void reportSubscribed(String packet) {
        Log.d(TAG, "subscribed " + packet);
    }

    public static void reportPaidSubscribed(boolean paid) {
        Log.d(TAG, "paid packet subscribed " + paid);
    }

    public static void reportFreeSubscribed() {
        Log.d(TAG, "free packet subscribed");
    }

    public static void reportSubscriptionsRequested() {
        Log.d(TAG, "subscriptions requested");
    }

    public static void reportSubscriptionsUpdated() {
        Log.d(TAG, "subscriptions updated");
    }

    // ---------------------------------------------------------------- device

    public static ConsoleInfo getConsoleInfo(Context context) {
        // Fields that are not set below keep ConsoleInfo's own defaults.
        ConsoleInfo info = new ConsoleInfo();
        info.apiLevel = Build.VERSION.SDK_INT;
        info.osVersion = Build.VERSION.RELEASE;
        info.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        info.deviceId = AppUtils.getDeviceId(context);
        try {
            // Unlike prefs(), a null context is not replaced here. If the package lookup throws,
            // appVersion is "" and versionCode is left unset.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.appVersion = pi.versionName;
            info.versionCode = pi.versionCode;
        } catch (Exception e) {
            info.appVersion = "";
        }
        DataAuth.AuthResourceData data = authData();
        // Without auth data, connected and hasHdd keep their defaults.
        if (data != null) {
            info.connected = data.hasIptv;
            info.hasHdd = data.hasMaster;
        }
        return info;
    }

    /** Only Google's VR services may provide the VR settings. */
    public static boolean isVrSettingsProvider(String packageName) {
        // Exact, case-sensitive package name match.
        return "com.google.vr.vrcore".equals(packageName);
    }

    public static ImageLoader newImageLoader(Context context, int placeholder) {
        ImageLoader loader = new ImageLoader(context);
        loader.setPlaceholder(placeholder);
        return loader;
    }

    // ---------------------------------------------------------------- billing

    /** The packet handler: operator accounts subscribe on the server, everyone else through Google Play. */
    public static BasePacketHandler getPacketHandler(CheckoutActivity activity) {
        // Authorised accounts whose type is not google_play subscribe on the server; unauthorised
        // or Google Play accounts buy through PurchaseController. The activity is passed as the
        // Context these checks need.
        if (isAuthorized(activity) && !isGooglePlayAccount(activity)) {
            return new SubscriptionController(activity);
        }
        return new PurchaseController(activity);
    }

    /** Google Play product ids of the manifest packets. */
    public static List<String> getGoogleSkus() {
        List<String> skus = new ArrayList<String>();
        for (Packet packet : manifest().settings.packets.values()) {
            String sku = packet.getProductIdGoogle();
            // Empty or null product ids are skipped. The contains check removes duplicate SKUs
            // shared by several packets while keeping map iteration order.
            if (!TextUtils.isEmpty(sku) && !skus.contains(sku)) {
                skus.add(sku);
            }
        }
        return skus;
    }

    /** Marks the packets sold under an owned SKU as subscribed; false when no packet has it. */
    public static boolean markOwnedSku(String sku) {
        // Every packet sold under the SKU is marked, not just the first. Packets are never
        // unmarked here, and a null SKU returns false.
        boolean found = false;
        for (Packet packet : manifest().settings.packets.values()) {
            if (sku != null && sku.equals(packet.getProductIdGoogle())) {
                packet.setSubscribed(true);
                found = true;
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- packets

    private static Set<String> storedSubscriptions() {
        // Copied because the set returned by getStringSet must not be modified by the caller; it
        // also lets setSubscribedPackets compare old and new sets safely.
        return new HashSet<String>(prefs(null).getStringSet(KEY_SUBSCRIBED, new HashSet<String>()));
    }

    /**
     * Price is a string: null, unparseable, zero or negative means free. Example: "149.00" is
     * paid, while "0" and "free" are free; "free" is caught as a NumberFormatException.
     */
    private static boolean isPaid(Packet packet) {
        PackPricing pricing = packet.getPackPricing();
        if (pricing == null || pricing.getPrice() == null) {
            return false;
        }
        try {
            return Double.parseDouble(pricing.getPrice()) > 0d;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when any packet whose string id is in ids has a positive price.
     */
    private static boolean hasPaid(Collection<Packet> packets, Set<String> ids) {
        for (Packet packet : packets) {
            if (ids.contains(packet.getPackStringID()) && isPaid(packet)) {
                return true;
            }
        }
        return false;
    }

    /** Stores the server's list of subscribed packet ids and marks the manifest packets. */
    public static void setSubscribedPackets(String[] subscribedIds) {
        Collection<Packet> packets = manifest().settings.packets.values();
        // Read before the new set is stored, so the paid-to-free comparison sees the previous
        // server list.
        Set<String> previous = storedSubscriptions();
        // Duplicate ids collapse in the set.
        Set<String> ids = new HashSet<String>(Arrays.asList(subscribedIds));
        SharedPreferences.Editor editor = prefs(null).edit().putStringSet(KEY_SUBSCRIBED, ids);
        // The flag is raised only when the old list had a paid packet, the new one has none, and
        // the new list is not empty. Example: old {A paid}, new {B free} raises it; new {} does
        // not.
        if (hasPaid(packets, previous) && !hasPaid(packets, ids) && !ids.isEmpty()) {
            editor.putBoolean(KEY_SWITCHED_TO_FREE, true);
        }
        editor.apply();
        // Marking runs over every manifest packet, so packets missing from the new list are
        // cleared, not left subscribed.
        for (Packet packet : packets) {
            packet.setSubscribed(packet.getPackStringID() != null && ids.contains(packet.getPackStringID()));
        }
    }

    private static Packet first(Collection<Packet> packets, int kind) {
        // The TreeSet copy iterates by Packet's natural ordering, so the result is the lowest
        // match in that order, not in map order. Kinds 0, 1 and 2 test isMegogo, isProsense and
        // isVeon; any other kind returns null.
        for (Packet packet : new TreeSet<Packet>(packets)) {
            if ((kind == 0 && packet.isMegogo()) || (kind == 1 && packet.isProsense()) || (kind == 2 && packet.isVeon())) {
                return packet;
            }
        }
        return null;
    }

    /** The Megogo (films) packet. */
    public static Packet getMegogoPacket() {
        return first(manifest().settings.packets.values(), 0);
    }

    /** The Prosense (VR) packet. */
    public static Packet getProsensePacket() {
        return first(manifest().settings.packets.values(), 1);
    }

    /** The VEON packet. */
    public static Packet getVeonPacket() {
        return first(manifest().settings.packets.values(), 2);
    }

    /** The default packet of the user's type. */
    public static Packet getDefaultPacket() {
        DataManifest2.Settings settings = manifest().settings;
        DataAuth.AuthResourceData data = authData();
        // defaultPack maps a user type to a packet id. No auth data, an unmapped type, or an id
        // missing from packets each give null.
        Integer id = data == null ? null : settings.defaultPack.get(data.userType);
        return id == null ? null : settings.packets.get(id);
    }

    /** Packets of the user's channel list. */
    public static TreeSet<Packet> getUserPackets() {
        DataAuth.AuthResourceData data = authData();
        // The "Mobile" list is the fallback both when there is no auth data and when the user type
        // has no list.
        TreeSet<Packet> list = data == null ? null : manifest().getPacketsByList(data.userType);
        if (list == null) {
            list = manifest().getPacketsByList("Mobile");
        }
        // Returns a copy, so callers can edit it without touching the manifest's set; it is empty
        // when neither list exists.
        return list == null ? new TreeSet<Packet>() : new TreeSet<Packet>(list);
    }

    /** Packets sold through Google Play. */
    public static TreeSet<Packet> getGooglePlayPackets() {
        TreeSet<Packet> result = new TreeSet<Packet>();
        for (Packet packet : manifest().settings.packets.values()) {
            if (!TextUtils.isEmpty(packet.getProductIdGoogle())) {
                result.add(packet);
            }
        }
        return result;
    }

    /** VEON packets, plus the Google Play ones for a VEON account that buys through Google Play. */
    public static TreeSet<Packet> getVeonPackets(boolean googlePlay) {
        // Union of both groups; the TreeSet drops a packet that is both, by compareTo.
        TreeSet<Packet> result = googlePlay ? getGooglePlayPackets() : new TreeSet<Packet>();
        for (Packet packet : manifest().settings.packets.values()) {
            if (packet.isVeon()) {
                result.add(packet);
            }
        }
        return result;
    }

    /** Free packets are offered to the user's type (it has a default packet). */
    public static boolean hasFreePackets() {
        DataAuth.AuthResourceData data = authData();
        // Mirrors the mapping lookup in getDefaultPacket, but does not check that the mapped
        // packet exists.
        return data != null && data.userType != null && manifest().settings.defaultPack.containsKey(data.userType);
    }

    private static List<Packet> withChannel(Collection<Packet> packets, DataChannel channel, boolean includeFree) {
        // A channel with no packet ids of its own borrows those of the manifest's channel with the
        // same station id.
        Set<Integer> ids = channel.packets;
        if (ids == null || ids.isEmpty()) {
            DataChannel listed = manifest().getChannelByStationId(channel.stationId);
            if (listed != null) {
                ids = listed.packets;
            }
        }
        List<Packet> result = new ArrayList<Packet>();
        if (ids == null) {
            return result;
        }
        for (Packet packet : packets) {
            if (!ids.contains(packet.getId())) {
                continue;
            }
            // Archive packets count only when already subscribed; free packets are dropped unless
            // includeFree is set. The result keeps the input's order.
            if (packet.isArchive() && !packet.isSubscribed()) {
                continue;
            }
            if (!includeFree && !isPaid(packet)) {
                continue;
            }
            result.add(packet);
        }
        return result;
    }

    /** VEON-account packets that carry the channel. */
    public static List<Packet> getVeonPacketsWithChannel(DataChannel channel) {
        // KEY_PURCHASED decides whether the Google Play packets join the candidate set.
        return withChannel(getVeonPackets(isVeonWithPurchase(BeelineApplication.getAppContext())), channel, true);
    }

    /** Packets of the user's list that carry the channel; free ones only when asked. */
    public static List<Packet> getPacketsWithChannel(DataChannel channel, boolean includeFree) {
        return withChannel(getUserPackets(), channel, includeFree);
    }

    /** Google Play packets that carry the channel. */
    public static List<Packet> getGooglePlayPacketsWithChannel(DataChannel channel) {
        return withChannel(getGooglePlayPackets(), channel, true);
    }

    /** Life time in seconds as Russian days, or hours under a day. */
    public static String formatLifeTime(long lifeTime) {
        // Integer division truncates. Example: 90000 s gives 1 day, "1 день"; 7200 s gives 0 days
        // and then 2 hours, "2 часа"; under an hour gives "0 часов".
        long days = lifeTime / 86400L;
        if (days > 0) {
            return days + " " + plural(days, "день", "дня", "дней");
        }
        long hours = lifeTime / 3600L;
        return hours + " " + plural(hours, "час", "часа", "часов");
    }

    /**
     * Russian noun agreement for counts. Example: 21 gives one, 104 gives few, and 12 or 111 give
     * many.
     */
    private static String plural(long n, String one, String few, String many) {
        long mod100 = n % 100;
        long mod10 = n % 10;
        // The 11 to 14 check must come before the last-digit checks, or 11 would take the one form
        // and 12 the few form.
        if (mod100 >= 11 && mod100 <= 14) {
            return many;
        }
        if (mod10 == 1) {
            return one;
        }
        if (mod10 >= 2 && mod10 <= 4) {
            return few;
        }
        return many;
    }

    // ---------------------------------------------------------------- reminders

    private static final String[] REMINDER_COLUMNS = {"_id", "ProgramId", "Title", "StartTime", "EndTime",
            "StationId", "StationName", "RemindTime", "UserLogin"};

    /**
     * Column indexes follow the REMINDER_COLUMNS order; reordering that array breaks this mapping.
     */
    private static PlaybackInfo reminder(Cursor c) {
        return new PlaybackInfo(c.getLong(0), c.getInt(1), c.getString(2), c.getLong(3), c.getLong(4),
                c.getInt(5), c.getString(6), c.getLong(7), c.getString(8));
    }

    /** Writes back a stored reminder (its alarm time may have changed). */
    public static void updateReminder(SQLiteDatabase db, PlaybackInfo info) {
        // StationId is not written, so it keeps its inserted value; the row is matched by _id.
        ContentValues values = new ContentValues();
        values.put("ProgramId", info.getProgramId());
        values.put("StationName", info.getStationName());
        values.put("StartTime", info.getStartTime());
        values.put("EndTime", info.getEndTime());
        values.put("Title", info.getTitle());
        values.put("RemindTime", info.getRemindTime());
        values.put("UserLogin", info.getUserLogin());
        db.update(TABLE_REMINDERS, values, "_id = ?", new String[]{String.valueOf(info.getId())});
    }

    public static PlaybackInfo getReminder(SQLiteDatabase db, int id) {
        // Returns null when no row has that id; the cursor is closed in every case.
        Cursor c = db.query(TABLE_REMINDERS, REMINDER_COLUMNS, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null);
        try {
            return c.moveToFirst() ? reminder(c) : null;
        } finally {
            c.close();
        }
    }

    public static int addReminder(SQLiteDatabase db, int programId, String title, long start, long end, int stationId,
                        String channel, long remindTime, String loginKey) {
        ContentValues values = new ContentValues();
        values.put("ProgramId", programId);
        values.put("Title", title);
        values.put("StartTime", start);
        values.put("EndTime", end);
        values.put("StationId", stationId);
        values.put("StationName", channel);
        values.put("RemindTime", remindTime);
        values.put("UserLogin", loginKey);
        // SQLiteDatabase.insert returns -1 on failure, and that survives the cast; a row id above
        // Integer.MAX_VALUE would be truncated.
        return (int) db.insert(TABLE_REMINDERS, null, values);
    }

    public static void deleteAllReminders(SQLiteDatabase db) {
        // Deletes the reminders of every user login, not only the current one.
        db.delete(TABLE_REMINDERS, null, null);
    }

    public static void deleteReminder(SQLiteDatabase db, String loginKey, int programId, long start) {
        // All three values must match exactly, so start must equal the stored StartTime.
        db.delete(TABLE_REMINDERS, "UserLogin = ? AND ProgramId = ? AND StartTime = ?",
                new String[]{loginKey, String.valueOf(programId), String.valueOf(start)});
    }

    public static int countReminders(SQLiteDatabase db, String loginKey) {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_REMINDERS, "UserLogin = ?", new String[]{loginKey});
    }

    public static List<PlaybackInfo> getReminders(SQLiteDatabase db, String loginKey) {
        List<PlaybackInfo> result = new ArrayList<PlaybackInfo>();
        // Rows come back in ascending StartTime order.
        Cursor c = db.query(TABLE_REMINDERS, REMINDER_COLUMNS, "UserLogin = ?", new String[]{loginKey},
                null, null, "StartTime");
        try {
            while (c.moveToNext()) {
                result.add(reminder(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Reminders keyed by programme id. */
    public static Map<Integer, PlaybackInfo> getRemindersByProgram(SQLiteDatabase db, String loginKey) {
        Map<Integer, PlaybackInfo> result = new HashMap<Integer, PlaybackInfo>();
        for (PlaybackInfo info : getReminders(db, loginKey)) {
            // When one programme has several reminders, each later row in StartTime order replaces
            // the earlier one, so the map keeps the latest-starting reminder.
            result.put(info.getProgramId(), info);
        }
        return result;
    }
}
