/*
 * Adds a Z coordinate and vertical extent to a planar area.
 */
package com.miremex.engine;

public interface Area3D extends Area2D, Locatable3D {
	@Override
	double getZ();

	double getZHeight();
}
