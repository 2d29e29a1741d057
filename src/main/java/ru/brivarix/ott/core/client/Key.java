/*
 * Holds an 8-byte key parsed from exactly 16 hex digits, and keeps the original text for toString.
 */
package ru.brivarix.ott.core.client;

public final class Key {

	private byte[] bytes;
	private String hex;

	/**
	 * Returns the stored array, not a copy.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		return hex;
	}

	public static Key fromHex(String hex) {
		if (hex == null || hex.length() != 16) {
			throw new IllegalArgumentException();
		}

		byte[] bytes = new byte[8];

		for (int i = 0; i < 8; ++i) {
			int hi = Uuid.hexValue(hex.charAt(i << 1));
			int lo = Uuid.hexValue(hex.charAt(1 + (i << 1)));
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException();
			}

			// Each pair of digits gives one byte, high digit first: "a7" becomes 0xA7.
			bytes[i] = (byte) ((hi << 4) | lo);
		}

		Key result = new Key();
		result.hex = hex;
		result.bytes = bytes;
		return result;
	}
}
