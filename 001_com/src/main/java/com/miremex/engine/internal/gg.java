package com.miremex.engine.internal;

/**
 * Texts of the model launcher's notices.
 */
public final class gg {

	private gg() {
	}

	/** Format: the first argument names no experiment class. */
	public static final String j = "%s is not an experiment class";

	/** Format: the experiment class that is started instead. */
	public static final String c = "Starting the experiment %s";
}
