package com.miremex.engine.internal;

import java.io.Serializable;

/**
 * Options of a snapshot stream, as a set of bits
 */
public final class ObjectFlags implements Serializable {

	private static final long serialVersionUID = 1470985420733125568L;

	/** The stream holds the root agent before the engine */
	public static final int ROOT_AGENT = 1;

	private final int flags;

	public ObjectFlags(int flags) {
		this.flags = flags;
	}

	public boolean isSet(int flag) {
		return (flags & flag) == flag;
	}

	public int getFlags() {
		return flags;
	}
}
