/*
 * Opens an address in the browser through java.awt.Desktop where it supports browsing, otherwise
 * by starting the platform's own opener command.
 */
package com.miremex.engine.internal;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens an address in the default browser of the system
 */
public final class SystemBrowser {

	private SystemBrowser() {
	}

	public static void open(String uri) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(URI.create(uri));
			return;
		}
		String os = System.getProperty("os.name", "").toLowerCase();
		// An os.name that is not set falls back to the empty default, matches neither test and
		// gets xdg-open.
		String[] cmd = os.contains("win") ? new String[] { "rundll32", "url.dll,FileProtocolHandler", uri }
				: os.contains("mac") ? new String[] { "open", uri } : new String[] { "xdg-open", uri };
		// The command is started but not waited for.
		new ProcessBuilder(cmd).start();
	}
}
