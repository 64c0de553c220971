package com.miremex.ui;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The public key that checks the signatures of licences, dongle answers and licence server
 * replies. It ships with the program as an X.509 (DER) resource beside this class; without it no
 * signature can be checked and every check fails.
 */
public final class LicenseKeys {

	private static final String KEY_RESOURCE = "licence_public_key.der";

	private static PublicKey publicKey;

	private LicenseKeys() {
	}

	/**
	 * @throws IllegalStateException when the key is not installed or cannot be read
	 */
	public static synchronized PublicKey getPublicKey() {
		if (publicKey == null) {
			try (InputStream in = LicenseKeys.class.getResourceAsStream(KEY_RESOURCE)) {
				if (in == null) {
					throw new IllegalStateException("The licence public key is not installed");
				}
				publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException("The licence public key cannot be read", e);
			}
		}
		return publicKey;
	}
}
