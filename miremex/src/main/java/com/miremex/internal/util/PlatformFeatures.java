package com.miremex.internal.util;

import com.miremex.engine.internal.presentation.SharedUtils.OperatingSystem;

/**
 * What the model tree offers depending on the system and the IDE's features: opening a model's
 * folder in the desktop's file browser, and saving a model split into several files.
 */
public final class PlatformFeatures {

	private PlatformFeatures() {
	}

	/**
	 * @return whether the desktop can open a folder: always on Windows and macOS; elsewhere when a
	 *         desktop session runs, whose file manager the SWT launcher hands folders to
	 */
	public static boolean isFolderOpeningSupported() {
		return FileUtils2.getOperatingSystem() != OperatingSystem.LINUX || System.getenv("XDG_CURRENT_DESKTOP") != null;
	}

	public static boolean isSplitMenuAllowed() {
		return FileUtils2.Features.SPLIT_MENU.isEnabled();
	}

	public static boolean isAlpSplitSupported() {
		return FileUtils2.Features.ALP_SPLIT.isEnabled();
	}
}
