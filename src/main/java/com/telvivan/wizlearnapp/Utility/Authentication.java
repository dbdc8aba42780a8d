package com.telvivan.wizlearnapp.Utility;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the first 16 bytes of SHA-256(key) as the AES key. The random 16-byte
 * IV goes in front of the ciphertext and the whole is Base64 text without line wraps.
 */
public class Authentication {

	public String Encrypt(String plain, String key) throws Exception {
		byte[] iv = new byte[16];
		// A fresh IV each call makes the same text encipher differently every time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
		// copyOf sizes the array and puts the IV first. A 5-byte text pads to a 16-byte body: 32
		// bytes, 44 Base64 characters.
		byte[] all = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, all, 16, body.length);
		return Base64.encodeToString(all, Base64.NO_WRAP);
	}

	public String Decrypt(String cipherText, String key) throws Exception {
		byte[] all = Base64.decode(cipherText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 bytes are the IV; the rest is the body.
		cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(all, 0, 16));
		return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
	}

	private SecretKeySpec aesKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// Only 16 of the 32 hash bytes are used, giving AES-128.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
