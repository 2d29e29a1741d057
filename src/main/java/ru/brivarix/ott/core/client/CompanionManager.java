/*
 * Holds one process-wide companion record and pairing address, read from default shared
 * preferences when the singleton is built and again on reload. loadCompanion fills both public
 * fields. saveCompanion and clearCompanion write the three companion keys back, while the pairing
 * address is only read here. After a save or clear, call reload to bring the in-memory companion
 * in line with storage.
 */
package ru.brivarix.ott.core.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import ru.brivarix.ott.BeelineApplication;

/**
 * Keeps the paired companion device and the pairing address.
 */
public final class CompanionManager {
	/**
	 * Built eagerly when the class initialises, so the application context must already be
	 * available by the first getInstance call.
	 */
	private static final CompanionManager instance = new CompanionManager();

	public static CompanionManager getInstance() {
		return instance;
	}

	/**
	 * Null whenever the DeviceConfig constructor rejected the stored values.
	 */
	public DeviceConfig companion;

	private CompanionManager() {
		loadCompanion(BeelineApplication.getAppContext());
	}

	/**
	 * A null value acts as a removal, so clearCompanion leaves the three keys absent; commit
	 * blocks until the write is done.
	 */
	private static void writeCompanionPrefs(Context context, String sKey, String sDeviceId, String sName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key_companion_key", sKey);
		editor.putString("key_companion_id", sDeviceId);
		editor.putString("key_companion_name", sName);
		editor.commit();
	}

	private void loadCompanion(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String sKey = preferences.getString("key_companion_key", null);
		String sDeviceId = preferences.getString("key_companion_id", null);
		String sName = preferences.getString("key_companion_name", null);
		// Becomes an empty string rather than null when the key is missing.
		pairingIp = preferences.getString("key_pairing_ip", "");

		try {
			companion = new DeviceConfig(sDeviceId, sKey, sName);
		} catch (IllegalArgumentException e) {
			companion = null;
		}
	}

	/**
	 * Reload stored companion device data from shared preferences
	 *
	 * @param context context
	 */
	public final void reload(Context context) {
		loadCompanion(context);
	}

	public String pairingIp;

	public final InetAddress getPairingAddress() {
		InetAddress inetAddress = null;
		try {
			// May resolve a host name over the network, so keep it off the main thread; on
			// UnknownHostException it prints the trace and returns null.
			inetAddress = InetAddress.getByName(pairingIp);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return inetAddress;
	}

	/**
	 * Clear all companion devices storage
	 */
	public final void clearCompanion(Context c) {
		writeCompanionPrefs(c, null, null, null);
	}

	public final void saveCompanion(Context c) {
		// Requires companion to be non-null.
		writeCompanionPrefs(c, companion.key.toString(), companion.deviceId.toString(), companion.host);
	}
}
