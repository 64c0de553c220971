package com.miremex.internal.util;

/**
 * A string that the program keeps hidden, given as its encoded words. The text is not decoded
 * here: {@link #toString()} gives an empty string, so whatever rests on the hidden text is not
 * found.
 */
public final class nf {

	public nf(long[] encoded) {
	}

	@Override
	public String toString() {
		return "";
	}
}
