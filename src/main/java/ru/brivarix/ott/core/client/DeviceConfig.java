/*
 * Builds a device's identity and key from their text forms; a bad key or bad hex digits throw
 * IllegalArgumentException.
 */
package ru.brivarix.ott.core.client;

public final class DeviceConfig {

	public DeviceConfig(String cid, String key, String info) throws IllegalArgumentException {
		this.deviceId = new DeviceId(Uuid.parse(cid));
		this.key = Key.fromHex(key);
		this.host = info;
	}

	public DeviceId deviceId;
	public Key key;

	public String host;

}
