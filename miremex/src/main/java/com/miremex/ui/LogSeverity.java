package com.miremex.ui;

/**
 * How much a model log entry matters, from a plain note to a failure.
 */
public enum LogSeverity
{
	/** A note. */
	INFO,
	/** Something of the model was converted to its current form. */
	CONVERSION,
	/** Something of the model may not work as before. */
	WARNING,
	/** Something of the model could not be read or converted. */
	FAILURE
}
