package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;

/** A point or vector of the object model in three dimensions. */
public interface GVector3D extends OMPoint3D {
}
