package com.miremex.internal.util;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.SharedUtils.OperatingSystem;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;

/**
 * Where the running program lives: the Java executable that starts its child processes, and the
 * class path entries they need.
 */
public class RuntimeEnvironment {

	/** Windows, where scripts are written in the system's own charset. */
	public static final OperatingSystem WINDOWS = OperatingSystem.WINDOWS;

	private RuntimeEnvironment() {
	}

	/** The operating system the program runs on. */
	public static OperatingSystem getOS() {
		return SharedUtils.getOS();
	}

	/** The java executable of the running JVM, so child processes run on the same Java. */
	public static String getJavaExecutable() throws IOException {
		return canonical(Paths.get(System.getProperty("java.home"), "bin", "java").toFile());
	}

	/** The class path entry (folder or jar) that holds the program's own classes. */
	public static String getProgramClassesLocation() throws IOException {
		return locationOf(RuntimeEnvironment.class);
	}

	/** The class path entry (folder or jar) that holds the SWT classes. */
	public static String getSwtClassesLocation() throws IOException {
		return locationOf(SWT.class);
	}

	/** True when the program runs from an Eclipse development workspace (the launch sets osgi.dev). */
	public static boolean isUnderEclipse() {
		return System.getProperty("osgi.dev") != null;
	}

	private static String locationOf(Class<?> type) throws IOException {
		try {
			return canonical(new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	private static String canonical(File file) throws IOException {
		return file.getCanonicalPath().replace('\\', '/');
	}

	/** Marks the start of an action to time, as {@link PerformanceLog#start()} does. */
	public static Object startTiming() {
		return PerformanceLog.start();
	}

	/** Logs the message with the time since the mark, as {@link PerformanceLog#logElapsed(Object, String)} does. */
	public static void logElapsed(Object start, String message) {
		PerformanceLog.logElapsed(start, message);
	}
}
