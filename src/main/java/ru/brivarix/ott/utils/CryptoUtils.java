/*
 * Keeps one shared pair of DES ciphers that turn strings into Base64 ciphertext and back.
 * initInstance must run first: it derives the key from a string resource plus a fixed suffix,
 * shuffled with a seeded Random, starting at an offset read from a dimension resource. getInstance
 * only returns that stored instance or throws. Both encrypt and decrypt use ciphers built from
 * that one key.
 */
package ru.brivarix.ott.utils;

import android.content.Context;
import android.util.Base64;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import ru.brivarix.ott.R;

public final class CryptoUtils {

	private static CryptoUtils instance;
	
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	/**
	 * Both ciphers get the same key here, so output of encrypt can be read back by decrypt.
	 */
	private CryptoUtils(SecretKey key) throws Exception{
		encryptCipher = Cipher.getInstance("DES");
		decryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public final static CryptoUtils getInstance() {
		if (instance == null)
			throw new IllegalStateException("DesEncryptor is not initialized. Call getInstance(Context) first.");
		return instance;
	}

	/**
	 * Only the first call derives a key; later calls return the stored instance and do nothing
	 * with the context.
	 */
	public final static CryptoUtils initInstance(Context context) throws Exception {
		if (instance == null) {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// The offset marks where the 8 key bytes start in the array; DESKeySpec throws if
			// fewer than 8 bytes follow it.
			int off = context.getResources().getDimensionPixelOffset(R.dimen.pairing_dialog_hint_margin_top);
			byte[] array = (context.getString(R.string.promo_action) + "2131296385").getBytes();

			// Key material is shuffled with a fixed-seed random before deriving the DES key
			Random rnd = new Random(2131361817L);
			// This is a Fisher-Yates shuffle, and the fixed seed gives the same permutation on
			// every run, so the same key comes out each time.
			for (int i = array.length - 1; i > 0; i--) {
				int index = rnd.nextInt(i + 1);
				byte tmp = array[i];
				array[i] = array[index];
				array[index] = tmp;
			}

			SecretKey key = factory.generateSecret(new DESKeySpec(array, off));
			instance = new CryptoUtils(key);
		}
		return instance;
	}

	public final String encrypt(String str) throws Exception{
		byte[] utf8 = str.getBytes("UTF8");

		byte[] enc = encryptCipher.doFinal(utf8);
		return Base64.encodeToString(enc, Base64.DEFAULT);
	}

	public final String decrypt(String str) throws Exception {
		byte[] base64 = Base64.decode(str, Base64.DEFAULT);
		byte[] dec = decryptCipher.doFinal(base64);
		return new String(dec, "UTF8");
	}
}
