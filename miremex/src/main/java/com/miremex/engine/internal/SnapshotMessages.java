package com.miremex.engine.internal;

import com.miremex.engine.Presentable;

import com.miremex.engine.UtilitiesError;

/**
 * Texts and error helpers of the snapshots and of the parallel experiments
 */
public final class SnapshotMessages {

	private SnapshotMessages() {
	}

	/** First line of a snapshot file */
	public static final String HEADER_PREFIX = "MireMex model snapshot ";
	public static final String LINE_BREAK = ExceptionFactory.LINE_SEPARATOR;

	public static String getVersion() {
		return ExceptionFactory.getVersion();
	}

	/**
	 * The number of threads that run the iterations of a parallel experiment
	 */
	public static int getThreadCount() {
		return ExceptionFactory.getWorkerCount();
	}

	public static Class<?> classOf(Object obj) {
		return ExceptionFactory.classOf(obj);
	}

	public static RuntimeException formatException(String messageFormat, Object... args) {
		throw UtilitiesError.dropLastFromStack(new RuntimeException(UtilitiesError.formatSafe(messageFormat, args)));
	}

	public static RuntimeException newError(String messageFormat, Object... args) {
		throw UtilitiesError.dropLastFromStack(new RuntimeException(UtilitiesError.formatSafe(messageFormat, args)));
	}

	public static RuntimeException createException(String message) {
		throw UtilitiesError.dropLastFromStack(new RuntimeException(message));
	}

	public static RuntimeException wrapException(Throwable t) {
		return ExceptionFactory.wrap(t);
	}

	public static void logException(Throwable t) {
		ExceptionFactory.logException(t);
	}

	/**
	 * @return the stack trace of the throwable as text
	 */
	public static String formatMessage(Throwable t) {
		return UtilitiesError.toStringStackTrace(t);
	}

	public static String resolvePath(Presentable owner, String folderPath, String fileName) {
		return ExceptionFactory.getFilePath(owner, folderPath, fileName);
	}

	/**
	 * A part of a markup element is named by the field of the element that holds it.
	 */
	public static String nameOf(com.miremex.engine.markup.AbstractMarkupSubunit<?> subunit) {
		return ExceptionFactory.fieldNameOf(subunit.getOwner(), subunit);
	}
}
