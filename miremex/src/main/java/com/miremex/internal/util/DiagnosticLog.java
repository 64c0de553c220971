package com.miremex.internal.util;

import com.miremex.util.Logger;

/**
 * Timing marks and checks of the model code: {@link #startTiming()} and {@link #logElapsed(Object, String)} time an
 * action as {@link PerformanceLog} does; {@link #logErrorUnless(boolean, String, Object...)} logs an error when a
 * condition that should hold does not.
 */
public final class DiagnosticLog {
	private DiagnosticLog() {
	}

	public static Object startTiming() {
		return PerformanceLog.start();
	}

	public static void logElapsed(Object start, String message) {
		PerformanceLog.logElapsed(start, message);
	}

	/**
	 * Logs the formatted message as an error when <code>condition</code> is false; the work goes on
	 * either way.
	 */
	public static void logErrorUnless(boolean condition, String message, Object... args) {
		if (!condition)
			Logger.error(message, args);
	}
}
