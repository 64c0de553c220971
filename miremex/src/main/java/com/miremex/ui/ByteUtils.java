package com.miremex.ui;

/**
 * Conversions between bytes and numbers, most significant byte first.
 */
public class ByteUtils {

	private ByteUtils() {
	}

	/** The int held in the first four bytes. */
	public static int toInt(byte[] bytes) {
		return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
	}
}
