// Small stand-in for the outside encryption library com.facebook.crypto (Crypto), written from this
// project's callers (DownloadingHelper). The library's own build ships native code that cannot
// load on the JVM, so this one really encrypts with javax.crypto instead.
//
// Stream format: a random 12-byte IV, then AES-GCM ciphertext with its 16-byte tag at the end.
// The key comes from the SharedPrefsBackedKeyChain and the Entity name is bound in as associated
// data, so decrypting needs the same key chain and the same Entity name.
package com.facebook.crypto;

import com.facebook.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	private final SharedPrefsBackedKeyChain keyChain;

	public Crypto(SharedPrefsBackedKeyChain keyChain, SystemNativeCryptoLibrary nativeCryptoLibrary) {
		this.keyChain = keyChain;
	}

	/** javax.crypto is always there. */
	public boolean isAvailable() {
		return true;
	}

	/** Writes the IV to cipherStream at once; closing the returned stream writes the tag and closes cipherStream. */
	public OutputStream getCipherOutputStream(OutputStream cipherStream, Entity entity)
			throws IOException, GeneralSecurityException {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
				new GCMParameterSpec(128, iv));
		cipher.updateAAD(entity.name.getBytes(StandardCharsets.UTF_8));
		// The library's own stream puts a version byte and a cipher id byte before the IV; this
		// one starts with the IV.
		cipherStream.write(iv);
		return new CipherOutputStream(cipherStream, cipher);
	}
}
