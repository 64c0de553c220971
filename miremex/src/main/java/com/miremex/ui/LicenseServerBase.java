package com.miremex.ui;

import com.miremex.internal.application.licenseserver.ApplicationType;

/**
 * What identifies this installation to the license server: the server's id, the application and its version.
 * The license directory, server name, license file and edition are given by the caller; the requests don't send
 * them.
 */
public class LicenseServerBase {

	private final String serverId;
	private final ApplicationType applicationType;
	private final String version;

	protected LicenseServerBase(String licenseDirectory, String serverName, String licenseFile, String serverId,
			ApplicationType applicationType, int edition, String version) {
		this.serverId = serverId;
		this.applicationType = applicationType;
		this.version = version;
	}

	public String getId() {
		return serverId;
	}

	public ApplicationType getApplicationType() {
		return applicationType;
	}

	public String getVersion() {
		return version;
	}
}
