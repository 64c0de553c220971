package com.miremex.ui;

import com.miremex.internal.util.ObfuscatedString;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class EncodedKeyHolder {
	private static final String keyName;
	private static final byte[] encodedKey;
	private static final CryptoTransform<String> keyValue;
	public static CryptoTransform<String> getKeyValue() {
		return keyValue;
	}
	/**
	 * Throws so that no instance of this static holder can exist.
	 */
	private EncodedKeyHolder() {
		throw new UnsupportedOperationException();
	}
	static {
		keyName = new ObfuscatedString(new long[] { 74705464697749307L, 8074387369404113598L }).toString();
		encodedKey = Base64.getDecoder().decode(new ObfuscatedString(
				new long[] { -5580027279876843018L, -2056840416650662287L, -3499355057651563892L, -2315103218880801970L })
						.toString());
		keyValue = Base64CipherCodec.of(CipherTransform.forKey(encodedKey, keyName), StandardCharsets.UTF_8);
	}
}
