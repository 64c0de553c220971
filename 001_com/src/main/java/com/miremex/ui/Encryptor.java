package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts texts kept in the preferences, such as the cloud login cookies, with AES in GCM mode. The
 * key is made on first use and kept in the plug-in's state folder, so the texts can only be read
 * back on this installation. A text is written as Base64 of the random nonce followed by the
 * cipher text.
 */
public class Encryptor {

	private static final String KEY_FILE = "preferences.key"; //$NON-NLS-1$
	private static final String TRANSFORMATION = "AES/GCM/NoPadding"; //$NON-NLS-1$
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private static Encryptor instance;

	private final SecretKey key;
	private final SecureRandom random = new SecureRandom();

	private Encryptor(SecretKey key) {
		this.key = key;
	}

	public static synchronized Encryptor getInstance() {
		if (instance == null) {
			instance = new Encryptor(loadKey(MireMexUIPlugin.getDefault().getStateLocation().toFile().toPath().resolve(KEY_FILE)));
		}
		return instance;
	}

	private static SecretKey loadKey(Path file) {
		try {
			if (Files.exists(file)) {
				return new SecretKeySpec(Files.readAllBytes(file), "AES"); //$NON-NLS-1$
			}
			KeyGenerator generator = KeyGenerator.getInstance("AES"); //$NON-NLS-1$
			generator.init(128);
			SecretKey key = generator.generateKey();
			Files.createDirectories(file.getParent());
			Files.write(file, key.getEncoded());
			return key;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			random.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] result = new byte[nonce.length + encrypted.length];
			System.arraycopy(nonce, 0, result, 0, nonce.length);
			System.arraycopy(encrypted, 0, result, nonce.length, encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @throws IllegalArgumentException when the text was not made by {@link #encrypt(String)} with
	 *             this key
	 */
	public String decrypt(String text) {
		try {
			byte[] data = Base64.getDecoder().decode(text);
			if (data.length <= NONCE_LENGTH) {
				throw new IllegalArgumentException("Not an encrypted text"); //$NON-NLS-1$
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
			return new String(cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
