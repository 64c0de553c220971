package com.miremex.engine.internal;

/**
 * Texts of the model launcher's notices.
 */
public final class LauncherMessages {

	private LauncherMessages() {
	}

	/** Format: the first argument names no experiment class. */
	public static final String NOT_AN_EXPERIMENT_CLASS = "%s is not an experiment class";

	/** Format: the experiment class that is started instead. */
	public static final String STARTING_EXPERIMENT = "Starting the experiment %s";
}
