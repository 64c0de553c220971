package com.miremex.util;

import org.eclipse.core.runtime.IStatus;

/**
 * Turns a model {@link Status} into the platform's {@link IStatus}.
 */
public final class StatusConverter {
	private StatusConverter() {
	}

	public static IStatus toEclipse(Status status) {
		if (status.isOK())
			return org.eclipse.core.runtime.Status.OK_STATUS;
		int severity = status.getSeverity() == Severity.ERROR ? IStatus.ERROR : IStatus.WARNING;
		return new org.eclipse.core.runtime.Status(severity, "com.miremex.core8", 0, status.getMessage(), null);
	}
}
