/*
 * A point with double coordinates: the int setters widen and forward to the double setters, and
 * the deprecated precise getters return the double coordinates.
 */
package com.miremex.objectmodel.elements.geometry;

public interface OMPoint2D extends OMPoint {

	double getX();
	double getY();

	void setX(double x);
	void setY(double y);

	@Override
	default void setX(int x) {
		setX((double)x);
	}

	@Override
	default void setY(int y) {
		setY((double)y);
	}

	@Override
	@Deprecated
	default double preciseX() {
		return getX();
	}

	@Override
	@Deprecated
	default double preciseY() {
		return getY();
	}
}
