package com.miremex.engine.internal;

/**
 * Labels of the engine's short reports on statistics
 */
public final class ReportLabels {

	private ReportLabels() {
	}

	public static final String meanLabel = "mean";
}
