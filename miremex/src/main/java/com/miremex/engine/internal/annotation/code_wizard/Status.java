package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Result of a check of a value in the code wizard: the severity (0 OK, 4 error, as in
 * org.eclipse.core.runtime.IStatus) and the message.
 */
@MireMexInternalAPI
public class Status {

	public static final Status OK_STATUS = new Status(0, "");

	private final int severity;
	private final String message;

	public Status(int severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public boolean isOK() {
		return severity == 0;
	}
}
