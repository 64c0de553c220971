package com.miremex.objectmodel.support.libpack;

/**
 * The base of the lib packs; it names a pack by its jars in logs and messages.
 */
public abstract class AbstractLibPack implements LibPack {

	@Override
	public String toString() {
		return getClass().getSimpleName() + getJarPaths();
	}
}
