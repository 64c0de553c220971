package com.miremex.libraries.fluid;

/**
 * A text of the Fluid Library that the program keeps hidden, given as its encoded words.
 * The text is not decoded here: {@link #toString()} gives the same placeholder as the engine's
 * {@link com.miremex.engine.internal.EncodedString}.
 */
final class b {

	b(long[] encoded) {
	}

	@Override
	public String toString() {
		return "<hidden string>";
	}
}
