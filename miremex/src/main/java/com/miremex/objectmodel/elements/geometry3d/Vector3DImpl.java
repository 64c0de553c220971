package com.miremex.objectmodel.elements.geometry3d;

/** The name that files of an earlier version of the program give to {@link GVector3DImpl}. */
public class Vector3DImpl extends GVector3DImpl implements Vector3D {

	private static final long serialVersionUID = 1L;

	public Vector3DImpl() {
	}

	public Vector3DImpl(double x, double y, double z) {
		super(x, y, z);
	}
}
