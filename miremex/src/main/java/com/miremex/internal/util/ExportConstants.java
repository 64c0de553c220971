package com.miremex.internal.util;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.ui.LicenseManager;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

/**
 * Constants of model export: the platforms a model is exported for, the export defaults, the IDE
 * language and the user's data folder, where the browser pack is downloaded to.
 */
public class ExportConstants {

	public static final Locale RUSSIAN_LOCALE = new Locale("ru");

	/** The operating system the IDE runs on. */
	public enum PlatformCode {
		WINDOWS, MACOSX, LINUX, UNKNOWN
	}

	/** The platform the run scripts of an exported model are written for. */
	public enum TargetPlatform {
		DEFAULT, WINDOWS, WINDOWS_ALTERNATIVE, WINDOWS_CUSTOM, LINUX, MAC
	}

	public static class Defaults {
		public static final TargetPlatform TARGET = TargetPlatform.DEFAULT;
		public static final TargetPlatform EXPORT_OPTION = TargetPlatform.DEFAULT;

		private Defaults() {
		}
	}

	private ExportConstants() {
	}

	/**
	 * @return the language the IDE runs in (the platform's "osgi.nl"), the JVM's default locale
	 *         when none is set
	 */
	public static Locale getLocale() {
		String nl = System.getProperty("osgi.nl");
		return nl == null || nl.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(nl.replace('_', '-'));
	}

	/**
	 * @return the user's data folder of the running edition, "~/.SimStudio&lt;edition&gt;"
	 */
	public static String getUserDataPath() {
		return System.getProperty("user.home") + File.separator + LicenseManager.editionFolderName();
	}

	/**
	 * @return the browser pack folder in the user's data folder, empty when it was not downloaded
	 */
	public static Optional<String> getChromiumPackPath() {
		File folder = new File(getUserDataPath(), SharedUtils.getChromiumPackFolderName());
		return folder.isDirectory() ? Optional.of(folder.getPath()) : Optional.empty();
	}
}
