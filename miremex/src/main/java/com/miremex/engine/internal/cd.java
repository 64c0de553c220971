package com.miremex.engine.internal;

/**
 * A string that the program keeps hidden, given as its encoded words.
 * The text is not decoded here: {@link #toString()} gives a fixed placeholder that is no name of anything, so whatever rests on
 * the hidden text (a class, method, resource or variable name) is not found.
 */
public final class cd {

	public cd(long[] encoded) {
	}

	@Override
	public String toString() {
		return "<hidden string>";
	}
}
