/*
 * Holds constant texts for errors about random distribution arguments, class instantiation and the
 * checks that decide whether a model may run.
 */
package com.miremex.engine.internal;

/**
 * Texts of the engine's random distributions and of its protection checks.
 */
public final class Messages {

	private Messages() {
	}

	public static final String ILLEGAL_ARGUMENT = "Illegal arguments of the distribution";
	/**
	 * Takes one argument, the number of draws made before giving up.
	 */
	public static final String INFINITE_LOOP = "No value within the bounds was drawn in %s attempts: check the bounds of the distribution";
	public static final String NORMAL_ARGUMENTS = "Standard deviation of the normal distribution should be positive";
	public static final String TRIANGULAR_ARGUMENTS = "Arguments of the triangular distribution should satisfy min <= mode <= max";
	/**
	 * Takes one argument, the class that could not be instantiated.
	 */
	public static final String CLASS_INSTANTIATION = "Cannot create an instance of %s";
	public static final String CHECK_FAILED = "The run of this model is not allowed";
	public static final String protectionError = "The run of this model is not allowed: license check failed";
}
