package com.miremex.ui;

/**
 * A string that the program keeps encoded in its class files, built from its encoded form. Its
 * decoder is not part of this build: the text is not decoded, and toString gives an empty string.
 */
public class EncodedString {

	public EncodedString(long[] encoded) {
	}

	@Override
	public String toString() {
		return "";
	}
}
