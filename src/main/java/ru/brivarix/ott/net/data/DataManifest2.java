/*
 * Holds the service manifest as one shared instance. parseString reads the manifest JSON into
 * settings, the HTTP and HTTPS endpoint sets, a separate copy of the channels for each named list,
 * the packets those channels reference, and the error texts. It then stores the whole object
 * through Base64Codec in default shared preferences under "manifest", which getInstance decodes on
 * first use; if there is nothing to decode, getInstance starts an empty manifest.
 * selectChannelList picks which parsed list backs the channel getters. filterChannelsByMap and
 * clearLotAvailability change the channels of that list in place.
 */
package ru.brivarix.ott.net.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.arellomobile.mvp.AccountHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivarix.ott.AppUtils;
import ru.brivarix.ott.BeelineApplication;
import ru.brivarix.ott.net.HeaderMap;
import ru.brivarix.ott.net.Base64Codec;
import ru.brivarix.ott.net.ServiceConfig;

public class DataManifest2 implements Serializable, ResultListener, ResponseParser {

	private static final long serialVersionUID = 11L;

	/**
	 * Set by getInstance, either from the stored copy or as a new empty manifest.
	 */
	private static DataManifest2 instance = null;

	/**
	 * Channels of the list chosen by selectChannelList. It is the same list object held in
	 * allChannelLists, so in-place changes to its channels also show there.
	 */
	private List<DataChannel> listChannel = new ArrayList<DataChannel>();
	/**
	 * Maps a list name (a key of ChannelsPackages) to that list's own channel copies, sorted by
	 * order ascending.
	 */
	private Map<String, List<DataChannel>> allChannelLists = new HashMap<String, List<DataChannel>>();
	/**
	 * Maps a list name to the distinct packets its channels reference; only ids found in
	 * settings.packets are added.
	 */
	private Map<String, TreeSet<Packet>> packetsLists = new HashMap<String, TreeSet<Packet>>();

	/**
	 * Server settings; each field keeps its initializer default until parseSettings reads a value
	 * for it.
	 */
	public class Settings implements Serializable {
		private static final long serialVersionUID = 9L;
		public int marketVersion = 0;
		public boolean useSecureMDSToken = true;
		public String link2streams;
		public boolean isAuthOn = true;
		public boolean isGeoIPOn = true;
		public boolean isFlurryOn = false;

		public String geoIPGrants = "RU";

		public int playerUpdateIntervalinSeconds = 300;

		public int tokenLifetime = 28800;

		public String beelineRedirectHeader = "X-BEELINE-REDIRECT";
		public String redirectCheckUrl = "http://5405805222bfe056d4b7f9a4fdb02d61.isp-network.example";

		public String defaultLogo = "https://interface.iptv.tv-operator.example/PHP/images/DefaultLogo.png";
		public String defaultPoster = "https://interface.iptv.tv-operator.example/PHP/images/DefaultLogo.png";
		public String link2logos = "https://interface.iptv.tv-operator.example/PHP/images/logos_224x158_id/";
		public String link2Posters = "https://interface.iptv.tv-operator.example/PHP/images/logos_224x158_id/";
		public String guestChannelsListName;
		public String link2ChannelBanner = "https://interface.iptv.tv-operator.example/PHP/images/Chan_banners/";
		public String defaultChannelBanner = "https://interface.iptv.tv-operator.example/PHP/images/DefaultChannelbanner/";
		public String link2PackageBanner = "https://interface.iptv.tv-operator.example/PHP/images/Pack_banners/";

		public String defaultPackageBanner = "https://interface.iptv.tv-operator.example/PHP/images/DefaultPackBanner/";

		public String link2PackageLogo = "https://interface.iptv.tv-operator.example/PHP/images/Pack_logos/";

		public String defaultPackageLogo = "https://interface.iptv.tv-operator.example/PHP/images/DefaultPacklogo.png";

		public HashMap<Integer, Packet> packets = new HashMap<Integer, Packet>();

		public String tarifListElement = "" ;

		public HashMap<String, Integer> defaultPack = new HashMap<String, Integer>();

		public List<String> dtmSoCNames = new ArrayList<String>();


		public boolean isDTMVisible = false;
		public boolean alowVideoIn3gDefaultState;
		public String remoteHelpExternalLink;
		public String FAQ_url;
		public String oneTarifForm;
		public boolean isRootDetectorOn = false;

		public List<Integer> protectedChannels = new ArrayList<Integer>();

		/**
		 * A null object leaves every field as it is. Scalar keys use the opt getters, so a missing
		 * key falls back to the default given here, and the one-argument optString gives an empty
		 * string.
		 */
		public final void parseSettings(JSONObject settings) {
			if (settings != null) {
				useSecureMDSToken = settings.optBoolean("UseSecureMDSToken", true);

				isAuthOn = settings.optBoolean("IsAuthOn", true);

				isGeoIPOn = settings.optBoolean("IsGeoIPOn", true);
				isFlurryOn = settings.optBoolean("IsFlurryOn", false);

				geoIPGrants = settings.optString("GeoIPGrants", "RU");

				playerUpdateIntervalinSeconds = settings
						.optInt("PlayerUpdateIntervalinSeconds", 300);

				tokenLifetime = settings.optInt("TokenLifetime", 28800);

				beelineRedirectHeader = settings.optString(
						"BeelineRedirectHeader", "X-BEELINE-REDIRECT");
				redirectCheckUrl = settings.optString("RedirectCheckUrl", "http://5405805222bfe056d4b7f9a4fdb02d61.isp-network.example");
				// The check URL is also mirrored into default preferences as "redirect_url"; apply
				// writes it asynchronously.
				PreferenceManager.getDefaultSharedPreferences(BeelineApplication.getAppContext()).edit()
						.putString("redirect_url", redirectCheckUrl)
						.apply();

				link2streams = settings.optString("Link2Streams");
				link2logos = settings.optString("Link2Logos",
						"https://interface.iptv.tv-operator.example/PHP/images/logos_224x158_id/");
				link2Posters = settings.optString("Link2Posters",
						"https://interface.iptv.tv-operator.example/PHP/images/logos_224x158_id/");
				defaultLogo = settings.optString("DefaultLogo",
						"https://interface.iptv.tv-operator.example/PHP/images/DefaultLogo.png");
				defaultPoster = settings.optString("DefaultPoster",
						"https://interface.iptv.tv-operator.example/PHP/images/DefaultLogo.png");
				// When GuestUserType is absent the name is "Guest", and parseString passes that
				// name to selectChannelList.
				guestChannelsListName = settings.optString("GuestUserType", "Guest");

				link2ChannelBanner = settings.optString("Link2Channelbanners",
						"https://interface.iptv.tv-operator.example/PHP/images/Chan_banners/");

				defaultChannelBanner = settings.optString(
						"DefaultChannelbanner",
						"https://interface.iptv.tv-operator.example/PHP/images/DefaultChannelbanner/");

				link2PackageBanner = settings.optString("Link2PackageBanners",
						"https://interface.iptv.tv-operator.example/PHP/images/Pack_banners/");

				defaultPackageBanner = settings
						.optString("DefaultPackageBanner",
								"https://interface.iptv.tv-operator.example/PHP/images/DefaultPackBanner/");

				link2PackageLogo = settings.optString("Link2PackageLogos",
						"https://interface.iptv.tv-operator.example/PHP/images/Pack_logos/");

				defaultPackageLogo = settings
						.optString("DefaultPackageLogo",
								"https://interface.iptv.tv-operator.example/PHP/images/DefaultPacklogo.png");

				marketVersion = settings.optInt("AndroidCurrentVersion", 0);

				// Gson maps each PremiumPacks element onto Packet, keyed by its PackID. A missing
				// PackID gives key 0, and a later element with the same id replaces the earlier
				// one. A JSONException ends the loop but keeps the packets already added.
				if (settings.has("PremiumPacks")) {

					try {
						JSONArray premiumPacks = settings.getJSONArray("PremiumPacks");

						for (int i = 0, j = premiumPacks.length(); i < j; i++) {
							JSONObject jsonobject2 = premiumPacks
									.getJSONObject(i);

							Integer id = jsonobject2.optInt("PackID");

							Packet packet = new Gson().fromJson(
									jsonobject2.toString(),
									Packet.class);

							packets.put(id, packet);
						}

					} catch (JSONException e) {

					}

				}

				// Each DefaultPack name maps to an int; optInt stores a non-numeric value as 0.
				if (settings.has("DefaultPack")) {
					try {
						JSONObject defaultPacks = settings.getJSONObject("DefaultPack");

						Iterator<?> keys = defaultPacks.keys();

						while (keys.hasNext()) {
							String key = (String) keys.next();

							defaultPack.put(key, defaultPacks.optInt(key));

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// getJSONArray throws when DTM_SoC_name is missing or not an array, and then no
				// names are added.
				try {
					JSONArray dtmSoCarray = settings.getJSONArray("DTM_SoC_name");

					for (int i = 0; i < dtmSoCarray.length(); i++) {
						dtmSoCNames.add(dtmSoCarray.getString(i));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				isDTMVisible = settings.optBoolean("IsDTMVisible", false);

				tarifListElement = settings.optString("PackListShowFormat");

				alowVideoIn3gDefaultState = settings.optBoolean("AlowVideoIn3gDefaultState");

				remoteHelpExternalLink = settings.optString("RemoteHelpExternalLink");

				// The single-packet page URL goes through AppUtils.fetchRedirectUrl, and a null or
				// empty result switches to the bundled activate.htm. Any exception is swallowed,
				// keeping whatever was assigned before it.
				if (settings.has("Html_forms")) {

					try {
						JSONObject htmlFroms = settings.getJSONObject("Html_forms");

						FAQ_url = htmlFroms.optString("FaqAndroid");
						String oneTarifUrl = htmlFroms.optString("PacketsInfoPageSinglePacket");
						htmlFroms.optString("PacketSInfoPageMultyPacket");

						oneTarifForm = AppUtils.fetchRedirectUrl(oneTarifUrl);

						// fall back to the bundled form
						if (oneTarifForm == null || oneTarifForm.isEmpty()) {
							oneTarifForm = AppUtils.readAssetText("activate.htm");
						}
					} catch (Exception e) {

					}

				}

				isRootDetectorOn = settings.optBoolean("IsRJDetectorOn", false);

				// ProtectedChannels is a comma-separated id list. For example, " 12, 34,,x " is
				// trimmed and split into "12", " 34", "" and "x"; 12 and 34 are added, the empty
				// piece is skipped, and x fails parsing and is dropped.
				String protectedChannels = settings.optString("ProtectedChannels");
				if (protectedChannels != null) {
					String[] channelsArray = protectedChannels.trim().split(",");

					if (channelsArray != null && channelsArray.length > 0) {
						for (int i = 0; i < channelsArray.length; i++) {
							String ch = channelsArray[i].trim();
							if (ch.length() != 0) {
								try {
									// The local string shadows the field, which is why the list is
									// reached through this.
									this.protectedChannels.add(Integer.valueOf(ch));
								} catch (NumberFormatException e) {
								}
							}

						}
					}
				}
			}
		}

	}

	/**
	 * One error text from the manifest's Errors array.
	 */
	public static class Error implements Serializable {
		private static final long serialVersionUID = 1L;
		public String header;
		public String body;
		public int label;

		/**
		 * A null object gives an Error with null header and body and label 0; absent keys give
		 * empty strings and 0.
		 */
		public static DataManifest2.Error fromJson(JSONObject json) {
			DataManifest2.Error res = new DataManifest2.Error();

			if (json != null) {
				res.header = json.optString("header");
				res.body = json.optString("body");
				res.label = json.optInt("label");
			}

			return res;
		}
	}

	private DataManifest2() {

	}

	// Restores the manifest cached in the preferences, if any
	public static DataManifest2 getInstance() {
		if (instance == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(BeelineApplication.getAppContext());
			String serialized = prefs.getString("manifest", null);
			if (serialized != null) {
				try {
					instance = (DataManifest2) Base64Codec
							.decode(serialized);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reached with null when nothing was stored or decoding failed; the new manifest stays
		// empty until parseString runs.
		if (instance == null) {
			instance = new DataManifest2();
		}

		return instance;
	}

	/**
	 * Linear scan of the selected list only; a channel is included when its packets contain the
	 * id.
	 */
	public final List<DataChannel> getChannelsByPacket(int packetId) {
		List<DataChannel> result = new ArrayList<DataChannel>();

		for (int i = 0; i < listChannel.size(); i++) {
			DataChannel ch = listChannel.get(i);
			if (ch.packets.contains(packetId)) {
				result.add(ch);
			}
		}
		return result;
	}

	/**
	 * Applies the map to the selected channels in place before filtering. A channel found by
	 * stationId takes the map's LOT flag and stream, and others keep their current values. With
	 * isLOTOnly true, only channels whose flag ends up true are returned; for example, a channel
	 * absent from the map after clearLotAvailability is dropped.
	 */
	public final List<DataChannel> filterChannelsByMap(
			HashMap<Integer, DataChannelMap.ChannelMap> map, boolean isLOTOnly) {

		List<DataChannel> filtered = new ArrayList<DataChannel>();

		for (int i = 0; i < listChannel.size(); i++) {
			DataChannel ch = listChannel.get(i);

			DataChannelMap.ChannelMap chMap = map.get(ch.stationId);
			if (chMap != null) {
				ch.isLotAvailable = chMap.isLottAvailable;
				ch.stream = chMap.stream;
			}

			if (isLOTOnly) {
				if (ch.isLotAvailable) {
					filtered.add(ch);
				}
			} else {
				filtered.add(ch);
			}
		}

		return filtered;
	}

	@Override
	public final void onResult(HeaderMap headers) {
		if (headers != null) {
			String cookie = headers.getHeader("Set-Cookie");
			if (cookie != null) {
				DataMDSToken.getInstance().saveCookie(cookie, false);
			}
		}
	}

	@Override
	public final void parseStream(InputStream responseStream) {

	}

	@Override
	public final void parseString(String response) {
		try {
			if (response != null) {
				// Text before the first '{' is skipped. With no '{' at all the whole text is parsed,
				// and the JSONException handler takes the failure.
				int startFrom = response.indexOf('{');
				String source = response.substring(Math.max(startFrom, 0));
				JSONObject manifest = new JSONObject(source);

				if (manifest.has("Settings")) {
					settings.parseSettings(manifest.getJSONObject("Settings"));
				}

				if (manifest.has("ServiceEndpoints_http")) {
					// The second argument picks the scheme of the fallback URLs. Both calls also
					// write ServiceConfig.wsdlUrl, so when both sections exist the HTTPS section
					// sets the final value.
					httpServiceEndpoints.parseEndpoints(
							manifest.getJSONObject("ServiceEndpoints_http"),
							true);
				}

				if (manifest.has("ServiceEndpoints_https")) {
					httpsServiceEndpoints.parseEndpoints(
							manifest.getJSONObject("ServiceEndpoints_https"),
							false);
				}

				// Keyed by StationId; a repeated id keeps the last channel.
				SparseArray<DataChannel> allChannels = new SparseArray<DataChannel>();

				if (manifest.has("Channels")) {
					JSONArray channelsJSONarray = manifest
							.getJSONArray("Channels");
					for (int i = 0; i < channelsJSONarray.length(); i++) {
						DataChannel ch = DataChannel
								.fromJson(channelsJSONarray.getJSONObject(i));
						allChannels.put(ch.stationId, ch);
					}
				}

				if (manifest.has("ChannelsPackages")) {
					JSONObject channelsPackagesJSON = manifest
							.getJSONObject("ChannelsPackages");

					// Each key is a list name. Its list and packet set are registered before
					// filling, so a key with an empty array still gets an empty list and set.
					Iterator<String> keys = channelsPackagesJSON.keys();
					while (keys.hasNext()) {
						String key = keys.next();

						List<DataChannel> channels = new ArrayList<DataChannel>();
						this.allChannelLists.put(key, channels);

						TreeSet<Packet> allPackets = new TreeSet<Packet>();
						this.packetsLists.put(key, allPackets);

						JSONArray channelsArray = channelsPackagesJSON
								.getJSONArray(key);

						if (channelsArray != null) {
							int count = channelsArray.length();

							for (int j = 0; j < count; j++) {
								JSONObject channelJSON = channelsArray
										.getJSONObject(j);

								// A StationId that is missing from Channels is skipped.
								DataChannel parsedCh = allChannels
										.get(channelJSON.getInt("StationId"));
								if (parsedCh == null) continue;

								// each list gets its own copy of the channel
								DataChannel newch = new DataChannel();
								newch.order = parsedCh.order;
								newch.name = parsedCh.name;
								newch.stream = parsedCh.stream;
								newch.stationId = parsedCh.stationId;
								newch.isLotAvailable = parsedCh.isLotAvailable;
								newch.description = parsedCh.description;
								// Packets are read from this list's entry rather than from
								// Channels, so the same station can carry different packets in
								// different lists.
								newch.readPackets(channelJSON);

								channels.add(newch);

								if (newch.packets != null) {
									// Packet ids without a PremiumPacks entry are skipped; the
									// TreeSet keeps packets distinct by their ordering.
									for (int packet : newch.packets) {
										Packet realPacket = settings.packets
												.get(packet);
										if (realPacket != null) {
											allPackets.add(realPacket);
										}

									}
								}
							}
						}

						// Sorts ascending by order; for orders 5, 1 and 3 the list becomes 1, 3,
						// 5.
						Collections.sort(channels, new Comparator() {
							public int compare(Object o1, Object o2) {
								DataChannel left = ((DataChannel) o1);
								DataChannel right = ((DataChannel) o2);

								return left.order - right.order;
							}
						});

					}

				}

				// Runs only after every list exists, so the guest list name can be matched or the
				// fallback applied.
				selectChannelList(settings.guestChannelsListName);


				// Each entry is appended to errorList in array order.
				if (manifest.has("Errors")) {
					JSONArray errors = manifest.getJSONArray("Errors");

					int errorsCount = errors.length();

					for (int i = 0; i < errorsCount; i++) {
						JSONObject error = errors.getJSONObject(i);

						errorList.add(Error.fromJson(error));
					}
				}

				// The key "manifest" is the one getInstance reads back. An encoding failure is
				// only logged and commit still runs without the entry; commit writes
				// synchronously.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(BeelineApplication.getAppContext());

				SharedPreferences.Editor editor = prefs.edit();

				try {
					String serialized = Base64Codec.encode(this);
					editor.putString("manifest", serialized);
				} catch (IOException e) {
					e.printStackTrace();
				}

				editor.commit();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live selected list, not a copy.
	 */
	public final List<DataChannel> getChannels() {
		return listChannel;
	}

	/**
	 * Returns the first match in the selected list only, or null when none matches.
	 */
	public final DataChannel getChannelByStationId(int stationId) {
		DataChannel result = null;
		for (DataChannel dataChannel : listChannel) {
			if (dataChannel.stationId == stationId) {
				result = dataChannel;
				break;
			}

		}
		return result;
	}

	/**
	 * listChannel becomes empty when neither the named list nor "Mobile" exists.
	 */
	public final void selectChannelList(String listname) {
		if (allChannelLists == null) {
			listChannel = new ArrayList<DataChannel>();
		} else {
			if (allChannelLists.containsKey(listname)){
				listChannel = allChannelLists.get(listname);
			} else {
				listChannel = allChannelLists.containsKey("Mobile") ? allChannelLists.get("Mobile") : new ArrayList<DataChannel>();
			}
		}

		// Runs after every switch, including the fallback and empty cases.
		AccountHelper.syncSubscribedPackets();
	}

	/**
	 * Returns null for a name that no ChannelsPackages key produced.
	 */
	public final TreeSet<Packet> getPacketsByList(String listName) {
		if (packetsLists != null) {
			return packetsLists.get(listName);
		}
		return null;
	}

	public Settings settings = new Settings();
	public List<Error> errorList = new ArrayList<Error>();

	/**
	 * Base URLs of the backend services; the manifest keeps one instance built for HTTP and one
	 * for HTTPS.
	 */
	public class ServiceEndpoints implements Serializable {
		private static final long serialVersionUID = 4L;
		public String authSSOUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String USSSURi = "https://my.tv-operator.example";
		public String mInacComRegApi, mXbrTokenGenerateURL;

		public String dashboardDataUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String OTTDashDataURI = "https://auth.iptv.tv-operator.example/OTTDash/";
		public String mDSAuthServiceBaseUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSVODServiceBaseUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSListingServiceBaseUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSDVRServiceBaseUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSSearchServiceBaseUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSSubscriberDataUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSRatingsUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSVodLicenseServerUri = "https://auth.iptv.tv-operator.example/api/auth";
		public String mDSLiveLicenseServerUri = "https://auth.iptv.tv-operator.example/api/auth";

		/**
		 * The flag only picks the scheme of the registration WSDL URL; every other field keeps its
		 * initializer.
		 */
		public ServiceEndpoints(boolean http) {


			mInacComRegApi = (http) ? "http://ott-register.tv-operator.example/service.wsdl" :
					"https://ott-register.tv-operator.example/service.wsdl";
			mXbrTokenGenerateURL = "http://balance.tv-operator.example/xbr/generate_token2";

		}



		/**
		 * Null leaves every URL unchanged. For the dashboard and MDS services, a missing key falls
		 * back to a default whose scheme follows the http flag. The SSO, self-service, OTTDash and
		 * token URLs use one fixed default. The registration WSDL goes to the static
		 * ServiceConfig.wsdlUrl, not to this object.
		 */
		public final void parseEndpoints(JSONObject endpoints, boolean http) {
			if (endpoints != null) {
				authSSOUri = endpoints.optString("AuthSSOUri",
						"https://auth.iptv.tv-operator.example/api/auth");
				USSSURi = endpoints.optString("USSSURi",
						"https://my.tv-operator.example");
				dashboardDataUri = endpoints.optString("DashboardDataUri", (http) ? "http://203.0.113.10:4172/" : "https://203.0.113.10:4172/");
				OTTDashDataURI = endpoints.optString("OTTDashDataURI", "https://auth.iptv.tv-operator.example/OTTDash/");
				mDSAuthServiceBaseUri = endpoints.optString("MDSAuthServiceBaseUri",
						(http) ? "http://frontend.iptv.tv-operator.example/MDSAuthWS/" : "https://frontend.iptv.tv-operator.example/MDSAuthWS/");
				mDSVODServiceBaseUri = endpoints.optString("MDSVODServiceBaseUri",
						(http) ? "http://frontend.iptv.tv-operator.example/MdsVodWS/" : "https://frontend.iptv.tv-operator.example/MdsVodWS/");
				mDSListingServiceBaseUri = endpoints.optString("MDSListingServiceBaseUri",
						(http) ? "http://frontend.iptv.tv-operator.example/MDSListingsWS/" : "https://frontend.iptv.tv-operator.example/MDSListingsWS/");
				mDSDVRServiceBaseUri = endpoints.optString("MDSDVRServiceBaseUri",
						(http) ? "http://frontend.iptv.tv-operator.example/MDSDvrDataWS/" : "https://frontend.iptv.tv-operator.example/MDSDvrDataWS/");
				mDSSearchServiceBaseUri = endpoints.optString("MDSSearchServiceBaseUri",
						(http) ? "http://frontend.iptv.tv-operator.example/MDSSearchWS/" : "https://frontend.iptv.tv-operator.example/MDSSearchWS/");
				mDSSubscriberDataUri = endpoints.optString("MDSSubscriberDataUri",
					    (http) ? "http://frontend.iptv.tv-operator.example/MDSSubscriberDataWS/" : "https://frontend.iptv.tv-operator.example/MDSSubscriberDataWS/");
				mDSRatingsUri = endpoints.optString("MDSRatingsUri",
						(http) ? "http://frontend.iptv.tv-operator.example/MDSDiscoveryTables/Ratings.xml" : "https://frontend.iptv.tv-operator.example/MDSDiscoveryTables/Ratings.xml");
				mDSVodLicenseServerUri = endpoints.optString("MDSVodLicenseServerUri",
						(http) ? "http://frontend.iptv.tv-operator.example/LicenseServerProxy/rightsmanager.asmx" : "https://frontend.iptv.tv-operator.example/LicenseServerProxy/rightsmanager.asmx");
				mDSLiveLicenseServerUri = endpoints.optString("MDSLiveLicenseServerUri",
						(http) ? "http://frontend.iptv.tv-operator.example/LicenseServer/rightsmanager.asmx" : "https://frontend.iptv.tv-operator.example/LicenseServer/rightsmanager.asmx");

				mXbrTokenGenerateURL = endpoints
						.optString("XbrTokenGenerateURL",
								"http://balance.tv-operator.example/xbr/generate_token2");
				ServiceConfig.wsdlUrl = endpoints.optString("InacComRegApi",
						"https://ott-register.tv-operator.example/service.wsdl");

			}
		}


	}

	/**
	 * Both sets start from constructor defaults and are updated in place by parseString.
	 */
	private ServiceEndpoints httpServiceEndpoints = new ServiceEndpoints(true);
	private ServiceEndpoints httpsServiceEndpoints = new ServiceEndpoints(false);

	/**
	 * HTTPS endpoints are used only when secure tokens are on and the AccountHelper.isAuthorized check passes.
	 */
	public final ServiceEndpoints getServiceEndpoints() {
		// Authorization is checked on each call, so the chosen set can change between calls.
		if (settings.useSecureMDSToken && AccountHelper.isAuthorized(BeelineApplication.getAppContext())){
			return httpsServiceEndpoints;
		} else {
			return httpServiceEndpoints;
		}
	}

	/**
	 * Only the selected list's channels change; other lists hold their own copies and keep their
	 * flags.
	 */
	public final void clearLotAvailability() {
		for (DataChannel channel : listChannel) {
			channel.isLotAvailable = false;
		}
	}
}
