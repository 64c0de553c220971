package com.miremex.engine.internal;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The model launcher's helpers: the experiment class a launch falls back to, and its notices.
 */
public final class LauncherHelper {

	/** The Java system property that names the experiment class of an exported model. */
	public static final String EXPERIMENT_PROPERTY = "miremex.experiment";

	private LauncherHelper() {
	}

	/**
	 * Returns the experiment class to start when the arguments name none: the class that the
	 * system property names, or null.
	 */
	public static String getDefaultExperimentClass() {
		String name = SystemPropertyReader.getProperty(EXPERIMENT_PROPERTY, null);
		return name == null || name.isEmpty() ? null : name;
	}

	/** Prints a notice line. */
	public static void printNotice(PrintStream out, String text) {
		out.println(text);
	}

	/** Reports a class that could not be loaded as an experiment. */
	public static void reportLoadFailure(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		System.err.print(sw);
	}
}
