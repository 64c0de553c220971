/*
 * Feeds bytes into a SHA-256 MessageDigest through the DigestFunction calls, update and then
 * doFinal, and has static helpers that write an int and read a long in big-endian byte order.
 */
package com.miremex.engine.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 checksum of the engine's license data, and the byte order helpers of its callers
 * (big-endian).
 */
public class ChecksumWriter implements DigestFunction {

	private final MessageDigest digest;

	public ChecksumWriter() {
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void update(byte[] input, int offset, int length) {
		digest.update(input, offset, length);
	}

	@Override
	public int getDigestSize() {
		return digest.getDigestLength();
	}

	@Override
	public int doFinal(byte[] out, int offset) {
		// digest() also resets the MessageDigest, so the next update starts a new checksum; out
		// needs 32 bytes free from offset.
		byte[] d = digest.digest();
		System.arraycopy(d, 0, out, offset, d.length);
		return d.length;
	}

	public static void intToBytes(int value, byte[] out, int offset) {
		// Most significant byte first: 0x01020304 is written as 01 02 03 04.
		for (int i = 0; i < 4; i++)
			out[offset + i] = (byte) (value >>> (24 - 8 * i));
	}

	public static long bytesToLong(byte[] in, int offset) {
		long v = 0;
		// Masking with 0xff keeps a negative byte from sign-extending, so byte 0xFF adds 255, not
		// -1.
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (in[offset + i] & 0xff);
		return v;
	}
}
