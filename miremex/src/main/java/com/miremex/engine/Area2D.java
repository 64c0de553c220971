/*
 * Plane region given by a locatable X, Y plus width and height.
 */
package com.miremex.engine;

public interface Area2D extends Locatable2D {
	@Override
	double getX();
	
	@Override
	double getY();

	double getWidth();
	
	double getHeight();
}
