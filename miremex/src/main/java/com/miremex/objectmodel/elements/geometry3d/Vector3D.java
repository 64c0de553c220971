package com.miremex.objectmodel.elements.geometry3d;

/** The name that files of an earlier version of the program give to {@link GVector3D}. */
public interface Vector3D extends GVector3D {
}
