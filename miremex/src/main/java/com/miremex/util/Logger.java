package com.miremex.util;

import com.miremex.DependencyInjector;
import com.miremex.engine.UtilitiesError;

/**
 * The object model's log. Messages are formatted like {@link String#format(String, Object...)} and
 * go to the {@link LoggerImpl} bound in {@link DependencyInjector} (the platform log in the IDE);
 * without a binding they are printed to <code>System.err</code>.
 */
public final class Logger {
	public enum Severity {
		INFO,
		WARNING,
		ERROR
	}

	public interface LoggerImpl {
		void log(Throwable t);

		void log(Throwable t, Severity severity, String msg, Object... args);
	}

	private Logger() {
	}

	public static void log(Throwable t) {
		LoggerImpl impl = DependencyInjector.getFor(LoggerImpl.class);
		if (impl != null)
			impl.log(t);
		else
			t.printStackTrace();
	}

	public static void log(Throwable t, String msg, Object... args) {
		write(t, Severity.ERROR, msg, args);
	}

	public static void info(String msg, Object... args) {
		write(null, Severity.INFO, msg, args);
	}

	public static void warning(String msg, Object... args) {
		write(null, Severity.WARNING, msg, args);
	}

	public static void error(String msg, Object... args) {
		write(null, Severity.ERROR, msg, args);
	}

	private static void write(Throwable t, Severity severity, String msg, Object... args) {
		LoggerImpl impl = DependencyInjector.getFor(LoggerImpl.class);
		if (impl != null) {
			impl.log(t, severity, msg, args);
			return;
		}
		System.err.println(severity + ": " + UtilitiesError.formatSafe(msg, args));
		if (t != null)
			t.printStackTrace();
	}
}
