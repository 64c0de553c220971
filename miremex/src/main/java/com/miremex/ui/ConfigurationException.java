/*
 * Checked exception that can carry a message, a cause, both or neither, passing each to Exception
 * unchanged.
 */
package com.miremex.ui;

public class ConfigurationException extends Exception {
	public ConfigurationException() {
		super();
	}

	public ConfigurationException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Throwable throwable) {
		super(throwable);
	}
}
