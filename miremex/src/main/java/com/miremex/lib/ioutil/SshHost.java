package com.miremex.lib.ioutil;

import java.io.File;

/**
 * Holds necessary info to connect to ssh host.
 */
public final class SshHost {

	/**
	 * Immutable holder. Fields are set once in the constructor and not checked.
	 */
	public final String ipAddress;
	public final String username;
	public final File   privateKey;

	public SshHost(String ipAddress, String username, File privateKey) {
		this.ipAddress = ipAddress;
		this.username = username;
		this.privateKey = privateKey;
	}

}
