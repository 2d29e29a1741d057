/*
 * Collects the app's helper logic: an instance wraps one per-day programme cache, and static
 * methods cover display measurement, error text from the loaded manifest, dialogs, a support
 * e-mail, network and SIM checks, hashing, a persistent device id and asset reading. The instance
 * methods all delegate to the cache keyed by SelectedDay, and isDayFull compares the stored
 * schedule count with maxCount. Several static helpers read DataManifest2.getInstance(), so they
 * give useful results only after the manifest has been filled. Display and error helpers feed each
 * other: getRealDisplaySize backs getNavBarSize and sendSupportEmail, and findError backs
 * getErrorMessage, which backs showError.
 */
package ru.brivarix.ott;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.arellomobile.mvp.AccountHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.brivarix.ott.controller.ProgrammCache;
import ru.brivarix.ott.controller.ProgrammCache.SelectedDay;
import ru.brivarix.ott.net.HttpLoader;
import ru.brivarix.ott.net.NetResponse;
import ru.brivarix.ott.net.data.DataExtSchedule;
import ru.brivarix.ott.net.data.DataManifest2;
import ru.brivarix.ott.net.data.DataShedule;
import ru.brivarix.ott.net.data.ListingsHandler;
import ru.brivarix.ott.net.data.StationListing;
import ru.brivarix.ott.net.data.StringResponse;
import ru.brivarix.ott.net.request.StringRequest;
import ru.brivarix.ott.utils.ConsoleInfo;
import ru.brivarix.ott.utils.ErrorType;
import ru.brivarix.ott.utils.ReflectUtils;
import ru.brivarix.ott.widget.CustomDialogBuilder;
import ru.brivarix.ott.widget.TextViewFont;

public class AppUtils {

	/**
	 * Per-instance cache; each AppUtils object has its own, so days stored through one instance
	 * are not seen by another.
	 */
	private ProgrammCache cache;
	/**
	 * Expected number of schedule entries for a complete day; while it stays 0, isDayFull always
	 * returns false.
	 */
	public int maxCount = 0;

	public AppUtils() {

		if (cache == null) {
			cache = new ProgrammCache();
		}

	}

	public final ListingsHandler getDayProgram(SelectedDay selectedDay) {
		return cache.get(selectedDay);
	}

	public final Map<Integer, List<DataShedule>> getScheduleMap(
			SelectedDay selectedDay) {
		return cache.getSchedules(selectedDay);
	}

	public final StationListing getChannelProgram(int channelId,
			SelectedDay selectedDay) {
		return cache.findEntry(channelId, selectedDay);
	}

	public final boolean hasDay(SelectedDay selectedDay) {

		return cache.contains(selectedDay);

	}

	/**
	 * A day counts as full only when it is cached and its schedule map has exactly maxCount keys,
	 * e.g. 40 of maxCount 40 gives true, while 39 or 41 give false.
	 */
	public final boolean isDayFull(SelectedDay selectedDay) {

		if (cache.contains(selectedDay) && maxCount > 0) {
			return cache.getSchedules(selectedDay).size() == maxCount ? true
					: false;
		} else {
			return false;
		}
	}

	public final void putDay(SelectedDay selectedDay,
			ListingsHandler programHandler) {
		cache.put(selectedDay, programHandler);
	}

	/**
	 * Merges a single-station result into an existing day: only stations.get(0) of the new handler
	 * is appended, so any further stations in it are dropped, and an empty list throws. For an
	 * uncached day the whole handler is stored as is.
	 */
	public final void addDayEntry(SelectedDay selectedDay,
			ListingsHandler listings) {
		if (cache.contains(selectedDay)) {
			cache.get(selectedDay).stations.add(listings.stations.get(0));
		} else {
			cache.put(selectedDay, listings);
		}

	}

	public final void clearCache() {

		if (cache != null) {
			cache.clear();
		}

	}

	/**
	 * Returns the navigation bar thickness in pixels, or 0 when any step throws, including the
	 * reflection inside getRealDisplaySize.
	 */
	public static int getNavBarSize(Activity activity, int orientation) {
		try {
			Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Point appUsableSize = new Point();
			display.getSize(appUsableSize);

			// Then we can get the real dimension.
			Point realScreenSize = getRealDisplaySize(activity);
			// Portrait measures the bar along the height, any other orientation along the width;
			// the result is real size minus usable size, e.g. 1920 - 1794 = 126 px.
			return orientation == Configuration.ORIENTATION_PORTRAIT ? realScreenSize.y
					- appUsableSize.y : realScreenSize.x - appUsableSize.x;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The hidden-field path can fail on any platform build, and the fallback then calls
	 * getRawHeight/getRawWidth via reflection; if those are missing too, the exception reaches the
	 * caller.
	 */
	public static Point getRealDisplaySize(Context context) throws Exception {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int displayWidth;
		int displayHeight;
		// Reads the logical size from the hidden display info, falling back to the raw size getters
		try {
			Field mDisplayInfo = Display.class.getDeclaredField("mDisplayInfo");
			ReflectUtils.makeAccessible(mDisplayInfo);
			Object displayInfo = mDisplayInfo.get(display);

			Field f = displayInfo.getClass().getDeclaredField("logicalHeight");
			ReflectUtils.makeAccessible(f);
			displayHeight = (Integer) f.get(displayInfo);

			f = displayInfo.getClass().getDeclaredField("logicalWidth");
			ReflectUtils.makeAccessible(f);
			displayWidth = (Integer) f.get(displayInfo);
		} catch (Exception e) {
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			Method mGetRawW = Display.class.getMethod("getRawWidth");

			displayWidth = (Integer) mGetRawW.invoke(display);
			displayHeight = (Integer) mGetRawH.invoke(display);
		}

		return new Point(displayWidth, displayHeight);
	}

	public static boolean isDualMode(Context context) {
		return context.getResources().getBoolean(R.bool.is_dual);
	}

	/**
	 * Dual mode gives slot 0 and single mode slot 1, the inverse of what the boolean might
	 * suggest.
	 */
	public static int getDualSlot(Context context) {
		return isDualMode(context) ? 0 : 1;
	}

	/**
	 * Nothing is shown when the context is null or when no manifest error matches, because
	 * getErrorMessage then yields an empty string.
	 */
	public static void showError(Context context, ErrorType error, Object... data) {
		if (context != null) {
			final String errorMessage = AppUtils.getErrorMessage(error, data);
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Builds, but does not show, a dialog whose body is a WebView rendering HTML from the manifest
	 * setting; returns null for a null context, so callers must check before use.
	 */
	public static CustomDialogBuilder createTariffDialog(Context context) {
		if (context == null) return null;
		String oneTarifForm = DataManifest2.getInstance().settings.oneTarifForm;

		WebView webView = new WebView(context);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadData(oneTarifForm, "text/html; charset=UTF-8", null);

		// The cancel listener comes from DismissListenerFactory, so touching outside and
		// cancelling both go through it.
		CustomDialogBuilder builder = new CustomDialogBuilder(context).setLogoVisible(false).setOkButton(R.string.btn_goto_lk).setCancelButton(R.string.btn_cancel).
				setTitle((String) null).setCancelOnTouchOutside(true).setContent(webView).setOnCancelListener(DismissListenerFactory.createDismissListener(context));
		if (!AppUtils.isDualMode(context)) {
			builder.setButtonTextSize(15f);
		}
		return builder;
	}

	@SuppressLint("NewApi")
	public static void sendSupportEmail(Activity context, String text) {
		Intent email = new Intent(Intent.ACTION_SEND);
		String[] receivers = { "support@iptv-service.example" };
		email.putExtra(Intent.EXTRA_EMAIL, receivers);

		final String login;

		if (AccountHelper.isAuthorized(context)) {
			if (AccountHelper.isGooglePlayAccount(context)) {
				login = context.getString(R.string.to_support_google_play_user);
			} else {
				login = AccountHelper.getLogin();
			}
		} else {
			login = context.getString(R.string.to_support_guest);
		}

		ConsoleInfo consoleInfo = AccountHelper.getConsoleInfo(context);
		Point size = new Point();
		Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// From API 17 getRealSize gives the full screen including bars; older systems try the
		// reflective reader and fall back to the usable size when it throws.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			disp.getRealSize(size);
		} else {
			try {
				size = getRealDisplaySize(context);
			} catch (Exception e) {
				disp.getSize(size);
			}
		}

		StringBuilder sb = new StringBuilder();
		// The console summary is included only when the first AccountHelper.isAuthorized check passes; otherwise a single
		// dash is sent.
		if (AccountHelper.isAuthorized(context)) {

			if (!consoleInfo.connected) {
				sb.append(context.getString(R.string.there_is_no_console));
			} else {
				sb.append(context.getString(R.string.there_is_console));
				if (consoleInfo.hasHdd) {
					sb.append(' ');
					sb.append(context.getString(R.string.hdd_console));
				}
			}
		} else {
			sb.append('-');
		}
		// Eight %s slots filled in order: user text, app version, login, device model, device id,
		// OS version, resolution such as "1080x1920", and the console summary.
		String msg = "%s\n\nВерсия приложения: %s\nЛогин: %s\nУстройство: %s\nGUID: %s\nОперационная система: %s\nРазрешение: %s\nПриставка: %s\n";

		email.putExtra(
				Intent.EXTRA_TEXT,
				String.format(msg, text, consoleInfo.appVersion, login,
						consoleInfo.deviceModel, consoleInfo.deviceId, consoleInfo.osVersion,
						size.x + "x" + size.y, sb.toString()));
		email.putExtra(
				Intent.EXTRA_SUBJECT,
				String.format(
						"CTN %s Обращение из приложения Эфир ТВ",
						login)
		);
		// The message/rfc822 type steers the chooser toward e-mail clients rather than generic
		// share targets.
		email.setType("message/rfc822");
		context.startActivity(email);
	}

	/**
	 * Uses the RecordDialog theme and the sudo_dialog layout; the close button is wired to a
	 * DialogCloseListener for this dialog, and outside touches or back also cancel it.
	 */
	public static Dialog createInfoDialog(Activity activity, String title,
			String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				R.style.RecordDialog);

		LayoutInflater inflater = activity.getLayoutInflater();

		View dialogView = inflater.inflate(R.layout.sudo_dialog, null);

		((TextViewFont) dialogView.findViewById(R.id.dialog_title))
				.setText(title);

		((TextViewFont) dialogView.findViewById(R.id.dialog_description))
				.setText(content);

		builder.setView(dialogView);
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialogView.findViewById(R.id.btn_close).setOnClickListener(
				new DialogCloseListener(dialog));

		return dialog;
	}

	/**
	 * Returns "" rather than null when no manifest entry matches. Example: body "Server
	 * %server-type% error %error-code%" with data (2, 500) becomes "Server 2 error 500".
	 */
	public static String getErrorMessage(ErrorType errorType, Object... data) {
		String errorMessage = "";
		DataManifest2.Error errorData = findError(errorType);
		if (errorData != null) {
			errorMessage = errorData.body;
			// %server-type% is filled from data[0] and %error-code% from data[1]; a placeholder
			// without its argument stays in the text.
			if (data.length > 0) {
				if (errorMessage.contains("%server-type%")) {
					errorMessage = errorMessage.replace("%server-type%",
							data[0].toString());
				}

				if (data.length > 1 && errorMessage.contains("%error-code%")) {
					errorMessage = errorMessage.replace("%error-code%",
							data[1].toString());
				}
			}

		}
		return errorMessage;
	}

	/**
	 * Linear scan of the manifest error list; the first entry whose label equals the type's code
	 * wins, and null is returned when none match.
	 */
	public static DataManifest2.Error findError(ErrorType errorType) {
		DataManifest2.Error result = null;
		List<DataManifest2.Error> errorList = DataManifest2.getInstance().errorList;
		int errorCode = errorType.getCode();

		for (DataManifest2.Error error : errorList) {

			if (error.label == errorCode) {
				result = error;
				break;
			}
		}

		return result;
	}

	/**
	 * Matching is by substring and checked in this order, so a host containing several of the
	 * names gets the first match; any unmatched host maps to 4.
	 */
	public static int getServerTypeByHost(String host) {

		int result;
		if (host.contains("interface.iptv-service.example")) {
			result = 1;
		} else if (host.contains("auth.iptv-service.example")) {
			result = 2;
		} else if (host.contains("frontend.iptv-service.example")) {
			result = 3;
		} else {
			result = 4;
		}

		return result;
	}

	// Counts entries without a series plus one entry per distinct series
	public static int countUniqueSeries(List<DataExtSchedule> scheduleList) {
		// Example: series ids [null, A, A, B, null] count as 1 + 1 + 0 + 1 + 1 = 4.
		int result = 0;
		HashSet<Object> series = new HashSet<>();

		for (DataExtSchedule extSchedule : scheduleList) {

			if (extSchedule.seriesDefinitionId == null) {
				result++;
				continue;
			}

			if (series.add(extSchedule.seriesDefinitionId)) {
				result++;

			}
		}

		return result;
	}

	public static int dpToPx(DisplayMetrics displaymetrics, int dp) {
		// The result is truncated toward zero, not rounded.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displaymetrics);
	}

	/**
	 * False when there is no active network at all; otherwise reports whether that network is
	 * connected.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) BeelineApplication.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Checks only the type of the active network, not whether it is currently connected.
	 */
	public static boolean isMobileConnection() {
		ConnectivityManager cm = (ConnectivityManager) BeelineApplication.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Compares the SIM operator code string with a fixed value; a missing SIM gives an empty or
	 * null operator and so false.
	 */
	public static boolean isBeelineOperator() {
		TelephonyManager manager = (TelephonyManager) BeelineApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String operator = manager.getSimOperator();
		return "25099".equals(operator);
	}

	public static boolean isBeelineMobile() {
		return isBeelineOperator() && isMobileConnection();
	}

	/**
	 * Example: manifest marketVersion 120 and installed versionCode 118 give true; equal or lower
	 * values, or a failed package lookup, give false.
	 */
	public static boolean isUpdateAvailable(Context context) {

		boolean result = false;

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			int versionCode = info.versionCode;
			int marketVersion = DataManifest2.getInstance().settings.marketVersion;
			if (marketVersion > versionCode) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return result;
	}

	/**
	 * Performs a blocking HTTP request through HttpLoader, so it must not run on the main thread;
	 * null or empty input, a null response, or any exception, including a failed cast of the
	 * response data, all give null.
	 */
	public static String fetchRedirectUrl(String url){
		String result = null;

		if(url == null || url.isEmpty()){
			return result;
		}

		try {

			StringRequest request = new StringRequest(url);
			NetResponse response = HttpLoader.getInstance().execute(request);
			if(response != null && response.data != null){
				StringResponse stringResponse = (StringResponse) response.data;
				result = stringResponse.value;
			}

		} catch (Exception e) {
			return result;
		}

		return result;
	}

	public static boolean isProtectedChannel(int stationId, DataManifest2.Settings settings) {

		// The channel is protected only when the detector setting is on, AccountHelper.isRooted() holds and the
		// station is in the protected list; a null list means unprotected.
		return settings.isRootDetectorOn
				&& AccountHelper.isRooted()
				&& settings.protectedChannels != null
				&& settings.protectedChannels.contains(stationId);

	}

	/**
	 * Returns the lowercase MD5 hex of the UTF-8 bytes, 32 characters long, or null when the input
	 * is null or hashing setup fails.
	 */
	public static String md5Hex(String src) {

		if(src == null){
			return null;
		}

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(src.getBytes("utf-8"));
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < b.length; i++) {
				int v = b[i] & 0xFF;
				// Setting bit 8 forces three hex digits, so substring(1, 3) keeps a zero-padded
				// pair, e.g. byte 0x0A becomes 0x10A, "10a", then "0a".
				v |= 0x100;
				sb.append(Integer.toHexString(v).substring(1, 3));
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch the settings screen, which is
	 * limited to the Google account type; before API 18 only a toast is shown.
	 */
	public static void openAddGoogleAccount(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES,
					new String[] { "com.google" });
			context.startActivity(intent);
		} else {
			Toast.makeText(context,
					context.getString(R.string.need_enter_google_account),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns the stored id once one exists; otherwise it derives a UUID and persists it under
	 * "device_id" with a synchronous commit, so later calls return the same value.
	 */
	public static String getDeviceId(Context context) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		String did = preferences.getString("device_id", null);
		UUID uuid = did != null ? UUID.fromString(did) : null;

		if (did == null) {

			// Emulator builds skip hardware identifiers and get a random UUID.
			if ("google_sdk".equals(Build.PRODUCT)
					|| Build.BRAND.contains("generic")) {
				uuid = UUID.randomUUID();
				preferences.edit().putString("device_id", uuid.toString())
						.commit();
			} else {

				String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();

				try {
					// Telephony ids that are empty or equal to the listed placeholder values are
					// skipped; a usable id gives a name-based UUID, so the same device id always
					// maps to the same UUID.
					if (deviceId != null && !deviceId.equals("0000000000000")
							&& !TextUtils.isEmpty(deviceId)
							&& !deviceId.equals("0")) {
						uuid = UUID.nameUUIDFromBytes(deviceId
								.getBytes("utf8"));

					} else {
						final WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

						if (wMgr != null && wMgr.getConnectionInfo() != null) {
							String mac = wMgr.getConnectionInfo().getMacAddress();
							if (mac != null) {
								uuid = UUID.nameUUIDFromBytes(mac.getBytes("utf8"));
							}
						}

						// The Android id is used only when both the telephony id and the MAC
						// address gave nothing; the listed constant value is treated like a
						// missing id.
						if (uuid == null) {
							final String androidId = Settings.Secure
									.getString(context.getContentResolver(),
											Settings.Secure.ANDROID_ID);
							if (androidId == null
									|| "9774d56d682e549c".equals(androidId)) {
								uuid = UUID.randomUUID();
							} else {
								uuid = UUID.nameUUIDFromBytes(androidId
										.getBytes("utf8"));
							}
						}

					}
				} catch (Exception e) {
					// Any failure while deriving, including a thrown security check, falls back to
					// a random UUID, which is still persisted below.
					uuid = UUID.randomUUID();
				}

				preferences.edit().putString("device_id", uuid.toString())
						.commit();
			}
		}

		return uuid.toString();
	}

	/**
	 * Lines are appended without separators, so "a\nb" is returned as "ab"; returns null when the
	 * asset cannot be opened or read, and the reader is always closed.
	 */
	public static String readAssetText(String assetName){

		BufferedReader reader = null;

		try {

			StringBuilder buf = new StringBuilder();
			InputStream inStream = BeelineApplication.getInstance().getAssets().open(assetName);
			reader = new BufferedReader(new InputStreamReader(inStream));
			String line = null;

			while ((line = reader.readLine()) != null) {
				buf.append(line);
			}

			return buf.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}

		return null;
	}

}
