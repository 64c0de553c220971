package com.miremex.internal.util;

import com.miremex.util.Logger;

/**
 * Times actions for the log: {@link #start()} marks the start, {@link #logElapsed(Object, String)}
 * logs the message with the milliseconds since.
 */
public final class PerformanceLog {
	private PerformanceLog() {
	}

	/**
	 * @return the mark to hand to {@link #logElapsed(Object, String)}
	 */
	public static Object start() {
		return Long.valueOf(System.nanoTime());
	}

	/**
	 * @return the milliseconds since <code>start</code> was made
	 */
	public static long logElapsed(Object start, String message) {
		long elapsed = (System.nanoTime() - ((Long) start).longValue()) / 1_000_000L;
		Logger.info("%s: %d ms", message, elapsed);
		return elapsed;
	}
}
