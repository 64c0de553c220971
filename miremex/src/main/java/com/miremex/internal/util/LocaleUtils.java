package com.miremex.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * The languages of the user interface: English and each language the UI's message bundles are translated into
 * (a ui_strings_&lt;language&gt;.properties beside the default bundle). The chosen language is the platform's
 * osgi.nl; a new choice is written into the configuration's config.ini and takes effect at the next start.
 */
public final class LocaleUtils {

	private static final String BUNDLE = "com/miremex/internal/ui/resources/ui_strings"; //$NON-NLS-1$
	private static final String NL_PROPERTY = "osgi.nl"; //$NON-NLS-1$

	public static final Locale[] availableLocales = findAvailableLocales();

	private LocaleUtils() {
	}

	private static Locale[] findAvailableLocales() {
		Set<Locale> locales = new LinkedHashSet<>();
		locales.add(Locale.ENGLISH);
		Set<String> languages = new LinkedHashSet<>();
		for (Locale locale : Locale.getAvailableLocales()) {
			languages.add(locale.getLanguage());
		}
		for (String language : languages) {
			if (!language.isEmpty() && LocaleUtils.class.getClassLoader().getResource(BUNDLE + "_" + language + ".properties") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				locales.add(new Locale(language));
			}
		}
		return locales.toArray(new Locale[0]);
	}

	public static Locale[] getAvailableLocales() {
		return availableLocales.clone();
	}

	/**
	 * The language's own name for itself, e.g. "English", "Deutsch".
	 */
	public static String getDisplayName(Locale locale) {
		String name = locale.getDisplayLanguage(locale);
		return name.isEmpty() ? locale.toString() : Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public static String getLocaleDisplayName(Locale locale) {
		return getDisplayName(locale);
	}

	/**
	 * The language the user interface runs in: osgi.nl, or the JVM's default.
	 */
	public static Locale getCurrentLocale() {
		String nl = System.getProperty(NL_PROPERTY);
		return nl == null || nl.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(nl.replace('_', '-'));
	}

	/**
	 * The index in the available locales of the current language, or 0 (English) when it has no translation.
	 */
	public static int getCurrentLocaleIndex() {
		String language = getCurrentLocale().getLanguage();
		for (int i = 0; i < availableLocales.length; i++) {
			if (availableLocales[i].getLanguage().equals(language)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Writes the language (a locale name such as "de" or "en_US") into the configuration's config.ini for the
	 * next start.
	 */
	public static void setLocale(String locale) {
		Location configuration = Platform.getConfigurationLocation();
		URL url = configuration == null ? null : configuration.getURL();
		if (url == null || !"file".equals(url.getProtocol())) { //$NON-NLS-1$
			throw new IllegalStateException("The configuration area is not a folder: " + url); //$NON-NLS-1$
		}
		File file = new File(url.getPath(), "config.ini"); //$NON-NLS-1$
		Properties properties = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		properties.setProperty(NL_PROPERTY, locale);
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
