/*
 * An integer point; the deprecated precise getters return the int coordinates widened to double.
 */
package com.miremex.objectmodel.elements.geometry;

public interface OMPoint {
	int getXInt();

	int getYInt();

	void setX(int x);

	void setY(int y);

	@Deprecated
	default double preciseX() {
		return getXInt();
	}

	@Deprecated
	default double preciseY() {
		return getYInt();
	}
}
