package com.miremex.internal.util;

/**
 * Times an action for the performance log, as {@link PerformanceLog} does.
 */
public final class PerformanceTracker {

	private PerformanceTracker() {
	}

	public static Object start() {
		return PerformanceLog.start();
	}

	public static void finish(Object start, String message) {
		PerformanceLog.logElapsed(start, message);
	}
}
