package com.miremex.internal.util;

import com.miremex.util.Logger;

/**
 * Timing marks and checks of the model code: {@link #cg()} and {@link #j(Object, String)} time an
 * action as {@link PerformanceLog} does; {@link #j(boolean, String, Object...)} logs an error when a
 * condition that should hold does not.
 */
public final class na {
	private na() {
	}

	public static Object cg() {
		return PerformanceLog.start();
	}

	public static void j(Object start, String message) {
		PerformanceLog.logElapsed(start, message);
	}

	/**
	 * Logs the formatted message as an error when <code>condition</code> is false; the work goes on
	 * either way.
	 */
	public static void j(boolean condition, String message, Object... args) {
		if (!condition)
			Logger.error(message, args);
	}
}
