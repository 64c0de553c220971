package com.miremex.internal.util;

import java.io.File;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.Platform;

/**
 * Where the program is installed.
 */
public class InstallLocation {

	private InstallLocation() {
	}

	/**
	 * @return the folder the program is installed in: the platform's install location, or, where
	 *         the platform does not run, the folder of the program's own classes
	 */
	public static File getFolder() throws URISyntaxException {
		if (Platform.isRunning() && Platform.getInstallLocation() != null) {
			return new File(Platform.getInstallLocation().getURL().getFile());
		}
		return new File(InstallLocation.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
	}
}
