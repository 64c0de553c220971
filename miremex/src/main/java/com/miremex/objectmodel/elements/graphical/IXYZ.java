package com.miremex.objectmodel.elements.graphical;

/**
 * An element placed at a z coordinate as well.
 */
public interface IXYZ {
	double getZ();

	void setZ(double z);
}
