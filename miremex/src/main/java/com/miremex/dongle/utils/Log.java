package com.miremex.dongle.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the dongle tools' failures to the Java log, under the name of their source.
 */
class Log {

	private Log() {
	}

	static void log(String source, String message, Throwable error) {
		Logger.getLogger(source).log(Level.SEVERE, message, error);
	}
}
