package com.miremex.util;

/**
 * How serious a {@link Status} is.
 */
public enum Severity {
	OK,
	WARNING,
	ERROR
}
