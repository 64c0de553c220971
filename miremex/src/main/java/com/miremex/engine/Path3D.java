/*
 * Extends the 2D path into 3D by adding Z and a Dz value for each point index.
 */
package com.miremex.engine;

public interface Path3D extends Locatable3D, Path2D {

	@Override
	double getZ();
	double getPointDz(int idx);
}
