/*
 * Lets SLF4J log through the Eclipse log. SLF4J asks the nested Provider for its factory, and the
 * factory makes one logger per name. SLF4J reduces each logging call to
 * handleNormalizedLoggingCall. That method drops the record unless a log is registered and the
 * level passes, then maps the level to an Eclipse severity and writes the formatted message. The
 * level and the log are static, so setLogLevel and register act on every logger at once, including
 * loggers made earlier.
 */
package com.miremex.slf4j.impl;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.ILoggerFactory;
import org.slf4j.IMarkerFactory;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.BasicMDCAdapter;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.MDCAdapter;
import org.slf4j.spi.SLF4JServiceProvider;

/**
 * SLF4J logger that writes the libraries' log records into the Eclipse log registered by the UI plugin.
 * Levels are numbered 0 (trace), 1 (debug), 2 (info), 3 (warn), 4 (error); records below the set level are dropped,
 * and nothing is written before a log is registered.
 */
public class Slf4jEclipseLogger extends LegacyAbstractLogger {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 2, so trace and debug are dropped until setLogLevel changes it.
	 */
	private static volatile int logLevel = 2;
	private static volatile ILog log;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void register(ILog eclipseLog) {
		log = eclipseLog;
	}

	public Slf4jEclipseLogger(String name) {
		this.name = name;
	}

	private static boolean enabled(Level level) {
		// SLF4J's Level.toInt gives 0, 10, 20, 30 or 40; dividing by 10 gives the 0–4 scale. For
		// example, with logLevel 2, DEBUG gives 10/10 = 1 < 2 and is dropped, while WARN gives 3
		// and passes.
		return log != null && level.toInt() / 10 >= logLevel;
	}

	@Override
	public boolean isTraceEnabled() {
		return enabled(Level.TRACE);
	}

	@Override
	public boolean isDebugEnabled() {
		return enabled(Level.DEBUG);
	}

	@Override
	public boolean isInfoEnabled() {
		return enabled(Level.INFO);
	}

	@Override
	public boolean isWarnEnabled() {
		return enabled(Level.WARN);
	}

	@Override
	public boolean isErrorEnabled() {
		return enabled(Level.ERROR);
	}

	@Override
	protected String getFullyQualifiedCallerName() {
		return null;
	}

	@Override
	protected void handleNormalizedLoggingCall(Level level, Marker marker, String messagePattern, Object[] arguments, Throwable throwable) {
		// Reads the volatile log once, so a register call running at the same moment cannot swap
		// the target between the null check and the write.
		ILog target = log;
		if (target == null || !enabled(level)) {
			return;
		}
		// Trace, debug and info all become IStatus.INFO.
		int severity = level == Level.ERROR ? IStatus.ERROR : level == Level.WARN ? IStatus.WARNING : IStatus.INFO;
		String message = name + ": " + MessageFormatter.basicArrayFormat(messagePattern, arguments); //$NON-NLS-1$
		// The plugin id is the bundle's symbolic name where the log has a bundle, else the
		// logger's name.
		target.log(new Status(severity, target.getBundle() != null ? target.getBundle().getSymbolicName() : name, message, throwable));
	}

	/**
	 * Hands the Eclipse logger to SLF4J (registered in META-INF/services).
	 */
	public static class Provider implements SLF4JServiceProvider {

		/**
		 * Each getLogger call builds a new logger, because nothing caches them by name.
		 */
		private final ILoggerFactory loggerFactory = Slf4jEclipseLogger::new;
		private final IMarkerFactory markerFactory = new BasicMarkerFactory();
		private final MDCAdapter mdcAdapter = new BasicMDCAdapter();

		@Override
		public ILoggerFactory getLoggerFactory() {
			return loggerFactory;
		}

		@Override
		public IMarkerFactory getMarkerFactory() {
			return markerFactory;
		}

		@Override
		public MDCAdapter getMDCAdapter() {
			return mdcAdapter;
		}

		@Override
		public String getRequestedApiVersion() {
			return "2.0.99"; //$NON-NLS-1$
		}

		@Override
		public void initialize() {
		}
	}
}
