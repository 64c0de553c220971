package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A 3D element with a height along z.
 */
public interface IShape3DHeight extends IShape3D {
	double getZHeight();

	void setZHeight(double zHeight);
}
