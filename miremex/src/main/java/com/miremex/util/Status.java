package com.miremex.util;

import java.util.Objects;

/**
 * The result of a check on a model element: a severity and a message. {@link #OK} means there is
 * nothing to report.
 */
public final class Status {
	public static final Status OK = new Status(Severity.OK, "");

	private final Severity severity;
	private final String message;

	public Status(Severity severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public boolean isOK() {
		return severity == Severity.OK;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Status))
			return false;
		Status other = (Status) obj;
		return severity == other.severity && Objects.equals(message, other.message);
	}

	@Override
	public int hashCode() {
		return Objects.hash(severity, message);
	}

	@Override
	public String toString() {
		return severity + ": " + message;
	}
}
