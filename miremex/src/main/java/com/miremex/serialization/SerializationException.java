/*
 * Unchecked serialization failure carrying a type code. It is GENERAL_ERROR unless built from two
 * versions, which sets ALP_VERSION_ERROR and keeps the rejected version for getAlpVersion.
 */
package com.miremex.serialization;

import com.miremex.ui.Messages;

public class SerializationException extends RuntimeException {
	private static final long serialVersionUID = -2222910346648129463L;
	public final static int GENERAL_ERROR = 0, ALP_VERSION_ERROR = 1;
	private ALPVersion alpVersion = null;

	private int type = GENERAL_ERROR;

	public SerializationException(String msg) {
		super(msg);
	}

	public SerializationException(ALPVersion alpVersion, ALPVersion maxVersion) {
		// The message is Messages.alpVersionErrorFormat filled with the rejected version, which
		// may be null.
		super(String.format(Messages.alpVersionErrorFormat, alpVersion));
		this.alpVersion = alpVersion;
		type = ALP_VERSION_ERROR;
	}

	public SerializationException(Throwable cause) {
		super("Invalid project file format", cause);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getType() {
		return type;
	}

	public ALPVersion getAlpVersion() {
		return alpVersion;
	}

}
