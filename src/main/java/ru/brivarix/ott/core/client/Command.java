/*
 * Names a device operation and turns it, with optional parameters, into the query text that
 * CompanionService encodes as a request body.
 */
package ru.brivarix.ott.core.client;

import java.util.Map;

public final class Command {
	
	public static enum MediaApi {
		ACTIVITY,
		APPS,
		CHANNELS,
		DEVICES,
		DIAGS,
		EVENT,
		HELLO,
		INFO,
		LISTEN,
		MDSTOKEN,
		OPEN,
		PAIR,
		RECORDINGS,
		REMOTEKEY,
		SOUND,
		STATE,
		SUBTITLES,
		SURF,
		TRIGGERSET,
		TUNE,
		UNPAIR;
		
		@Override
		public final String toString() {
			// The lowercased name is the op value, so REMOTEKEY becomes remotekey.
			return this.name().toLowerCase();
		}
	}
	
	private MediaApi api;
	private Map<String, String> params;
	
	public Command(MediaApi api) {
		this.api = api;
	}
	
	public Command(MediaApi api, Map<String, String> params) {
		this(api);
		this.params = params;
	}
	
	public final MediaApi getApi() {
		return this.api;
	}
	
	/**
	 * Keys and values are appended as given, in the map's iteration order: Command(TUNE, {ch=5})
	 * gives op=tune&ch=5.
	 */
	public final String toQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("op=").append(this.api.toString());
		if (this.params != null) {
			for (String key : this.params.keySet()) {
				sb.append("&");
				sb.append(key).append("=").append(this.params.get(key));
			}
		}
		return sb.toString();
	}
}
