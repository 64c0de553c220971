package com.miremex.engine.internal;

/**
 * Runs once, when the first agent class is loaded, before the engine's static fields are set:
 * the engine's texts are formatted with the root locale, whatever the default locale is.
 */
public final class EngineBootstrap {

	private static boolean initialized;

	private EngineBootstrap() {
	}

	public static synchronized void initialize() {
		if (initialized)
			return;
		initialized = true;
		ExceptionFactory.prepareExperiment();
	}
}
