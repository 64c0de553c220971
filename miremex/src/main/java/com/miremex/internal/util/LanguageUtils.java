package com.miremex.internal.util;

import java.util.Locale;

/**
 * The language of a locale as exported libraries record it.
 */
public final class LanguageUtils {

	private LanguageUtils() {
	}

	/**
	 * @return the ISO 639 code of the locale's language ("en", "ru"), empty for the root locale
	 */
	public static String getLanguageId(Locale locale) {
		return locale.getLanguage();
	}
}
