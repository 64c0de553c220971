/*
 * Two model-complexity limit messages, each formatted once when the class loads from an
 * ErrorMessages2 format: 10 for numberOfAgentsLimit and 200 for numberOfEOLimit.
 */
package com.miremex.ui;

import com.miremex.util.ui.IHumanReadable;

/**
 * Warnings/errors that can occur during checking/restricting model complexity.
 */
public enum ModelLimit implements IHumanReadable {
	numberOfAgentsLimit(String.format(ErrorMessages2.numberOfAgentsLimitFormat, 10)),
	numberOfEOLimit(String.format(ErrorMessages2.numberOfEOLimitFormat, 200));

	private final String text;

	ModelLimit(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
