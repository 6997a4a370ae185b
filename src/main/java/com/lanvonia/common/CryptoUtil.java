package com.lanvonia.common;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passwords kept in connections.xml with the key of this install, so that they are not stored as
 * plain text.
 */
public class CryptoUtil {

	/**
	 * The 12-byte GCM nonce is written in front of each ciphertext and read back from there.
	 */
	private static final int IV_LENGTH = 12;

	private static final String KEY_FILE = "connections.key";

	/** The key of this install: made at random on first use and kept, readable by its owner only, in the settings folder. */
	private static synchronized SecretKeySpec key() throws Exception {
		// Synchronized so that two first uses cannot each write a different key file.
		File file = new File(Environment.getSettingsDirectory(), KEY_FILE);
		if (!file.isFile()) {
			// 16 random bytes make an AES-128 key.
			byte[] random = new byte[16];
			new SecureRandom().nextBytes(random);
			FileUtils.writeBinaryFile(random, file.getAbsolutePath());
			// Read access is first removed for everyone, then given back to the owner only. The
			// reverse order would leave the owner unable to read the file.
			file.setReadable(false, false);
			file.setReadable(true, true);
		}
		return new SecretKeySpec(FileUtils.readBinaryFile(file.getAbsolutePath()), "AES");
	}

	/** The key that passwords saved before this install had its own key were encrypted with; they are still read. */
	private static SecretKeySpec sharedKey() throws Exception {
		// Built only from constants, so this key is the same on every install.
		byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest((Constants.APP_DIRECTORY + Constants.CONNECTION_SETTINGS_FILE).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static String encrypt(String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Each call uses a fresh random nonce. The output is the Base64 of the nonce, then the
		// ciphertext with its 16-byte tag. A 5-byte password gives 12+5+16 = 33 bytes, which is 44
		// characters.
		cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
		byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(data, 0, out, IV_LENGTH, data.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/** The text, or null where it was encrypted with the key of another install. */
	public static String decrypt(String text) throws Exception {
		// A wrong key shows up as AEADBadTagException. Other errors, such as bad Base64 or input
		// shorter than 12 bytes, are thrown. This call also creates the install key when it is
		// missing.
		try {
			return decrypt(text, key());
		} catch (AEADBadTagException e) {
			try {
				return decrypt(text, sharedKey());
			} catch (AEADBadTagException other) {
				return null;
			}
		}
	}

	private static String decrypt(String text, SecretKeySpec key) throws Exception {
		byte[] in = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
