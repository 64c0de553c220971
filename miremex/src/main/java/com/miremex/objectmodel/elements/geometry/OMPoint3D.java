package com.miremex.objectmodel.elements.geometry;

/**
 * Adds a double z coordinate to the two-dimensional point.
 */
public interface OMPoint3D extends OMPoint2D {

	double getZ();

	void setZ(double value);

}
