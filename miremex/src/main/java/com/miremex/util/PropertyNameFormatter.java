package com.miremex.util;

/**
 * Makes the text that the user interface shows for a property name: underscores become spaces,
 * and a name in capitals ("INPUTS_REFERENCES") keeps only its first letter capital
 * ("Inputs references"). Other names ("Java Package Name") stay as they are.
 */
public final class PropertyNameFormatter {
	private PropertyNameFormatter() {
	}

	public static String format(String propertyName) {
		String text = propertyName.replace('_', ' ').trim();
		if (text.isEmpty() || !text.equals(text.toUpperCase()))
			return text;
		return text.charAt(0) + text.substring(1).toLowerCase();
	}
}
