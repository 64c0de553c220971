package com.miremex.engine.internal;

/**
 * A message digest that is fed with bytes and gives a fixed-size result.
 */
public interface DigestFunction {

	void update(byte[] input, int offset, int length);

	default void update(byte[] input) {
		update(input, 0, input.length);
	}

	int getDigestSize();

	/**
	 * Writes the digest to out from the given offset and resets the function
	 * @return the number of bytes written
	 */
	int doFinal(byte[] out, int offset);
}
