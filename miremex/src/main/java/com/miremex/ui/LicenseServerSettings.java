/*
 * Provides one lazily created license server configuration. It passes LicenseServerBase a license
 * directory and a license file found inside the UI plugin's bundle, a server name and id, the
 * application type, the edition and the product version. The directory and file paths are built by
 * joining StringDecoder outputs with the platform separator. FileLocator then resolves them to
 * file-system paths. Host and port are not part of the instance and are read from the preference
 * store on each call.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.ApplicationType;
import com.miremex.preferences.MireMexPreferences;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class LicenseServerSettings extends LicenseServerBase {

	private static LicenseServerSettings instance;

	private LicenseServerSettings(String licDir, String serverName, String licFile, String serverId, ApplicationType applicationType, int edition, String version) {
		super(licDir, serverName, licFile, serverId, applicationType, edition, version);
	}

	/**
	 * @return the instance
	 */
	public static synchronized LicenseServerSettings getInstance() throws IOException {
		// The method is synchronized on the class, so concurrent first calls build only one
		// instance; if path resolution throws IOException, instance stays null and the next call
		// tries again.
		if (instance == null) {
			instance = new LicenseServerSettings(resolveLicenseDirectory(), getServerName(), resolveLicenseFile(), getServerId(),
					ApplicationType.MIREMEX, LicenseManager.getEdition(),
					MireMexUIPlugin.getMireMexVersion());
		}
		return instance;
	}

	private static String resolveLicenseDirectory() throws IOException {
		Path path = new Path(new StringDecoder(new long[] { 295822787458881446L, -6466129693689575048L }).toString()
				+ File.separator + new StringDecoder(new long[] { -5949808048597688695L, -2510223363567733632L, -2837191630394560348L }).toString());
		// FileLocator.find looks the relative path up inside this plugin's bundle, and resolve
		// turns that bundle URL into one whose path is returned as a string.
		URL fileURL = FileLocator.find(MireMexUIPlugin.getDefault().getBundle(), path, null);
		return FileLocator.resolve(fileURL).getPath();
	}

	private static String getServerName() {
		return new StringDecoder(new long[] { 2341176727858792490L, -3722973333526968857L, -4653926384547292845L }).toString();
	}

	private static String resolveLicenseFile() throws IOException {
		// Built from the same first-segment input as resolveLicenseDirectory, followed by a
		// different second segment.
		Path path = new Path(new StringDecoder(new long[] { 295822787458881446L, -6466129693689575048L }).toString()
				+ File.separator + new StringDecoder(new long[] { -3568748643870612198L, -1460941276915679855L, 7368437534487067343L, 3657580798125694305L}).toString());
		URL fileURL = FileLocator.find(MireMexUIPlugin.getDefault()
				.getBundle(), path, null);
		return FileLocator.resolve(fileURL).getPath();
	}

	private static String getServerId() {
		return new StringDecoder(new long[] { 2341176727858792490L, -3722973333526968857L, -4653926384547292845L }).toString();
	}

	/**
	 * Read from the preference store on every call, so a changed preference takes effect without
	 * recreating the instance.
	 */
	public static String getLicenseServerHost() {
		return MireMexPreferences.getPreferenceStore().getString("LicenseServer");
	}

	/**
	 * Like the host, the port is read fresh from the preference store each time.
	 */
	public static int getLicenseServerPort() {
		return MireMexPreferences.getPreferenceStore().getInt("LicenseServerPort");
	}

}
