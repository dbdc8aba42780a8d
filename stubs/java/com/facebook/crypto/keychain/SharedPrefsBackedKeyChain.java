// Small stand-in for the outside encryption library com.facebook.crypto (keychain.SharedPrefsBackedKeyChain),
// written from this project's callers: keeps one random AES-128 key, Base64 text, in its own
// SharedPreferences file, made on first use.
package com.facebook.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain {

	/**
	 * The library's own key chain keeps its key in a preferences file named "crypto" instead.
	 */
	private static final String PREFS = "crypto_keychain";
	private static final String CIPHER_KEY = "cipher_key";

	private final SharedPreferences prefs;

	public SharedPrefsBackedKeyChain(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Synchronized on the class, so two downloads starting together share one key. */
	public byte[] getCipherKey() {
		synchronized (SharedPrefsBackedKeyChain.class) {
			String stored = prefs.getString(CIPHER_KEY, null);
			if (stored != null) {
				return Base64.decode(stored, Base64.NO_WRAP);
			}
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			prefs.edit().putString(CIPHER_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
			return key;
		}
	}
}
