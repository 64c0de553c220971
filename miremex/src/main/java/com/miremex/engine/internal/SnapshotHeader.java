package com.miremex.engine.internal;

/**
 * The header of a snapshot file: the version of its format and the options of its stream
 * ({@link ObjectFlags})
 */
public final class SnapshotHeader {

	/** The format this engine writes: the engine's stream starts with the root agent */
	public static final SnapshotHeader CURRENT = new SnapshotHeader(1, ObjectFlags.ROOT_AGENT);

	private final int formatVersion;
	private final int flags;

	public SnapshotHeader(int formatVersion, int flags) {
		this.formatVersion = formatVersion;
		this.flags = flags;
	}

	public int getFormatVersion() {
		return formatVersion;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * This engine reads snapshots of its own format version
	 */
	public boolean isSupported(SnapshotHeader header) {
		return header.formatVersion == formatVersion;
	}

	public boolean isNewerThanSupported(SnapshotHeader header) {
		return header.formatVersion > formatVersion;
	}

	@Override
	public String toString() {
		return "format " + formatVersion;
	}
}
