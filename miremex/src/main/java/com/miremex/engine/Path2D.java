/*
 * Defines a located 2D path that exposes a point count and Dx and Dy values for each point index.
 */
package com.miremex.engine;

public interface Path2D extends Locatable2D {

	@Override
	double getX();
	@Override
	double getY();

	int getNPoints();
	double getPointDx(int idx);
	double getPointDy(int idx);

}
