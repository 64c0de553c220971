package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IXYZ;

/**
 * An element drawn in 3D at a z coordinate, which may be given by dynamic code.
 */
public interface IShape3D extends IXYZ {
	String getZCode();

	void setZCode(String zCode);
}
