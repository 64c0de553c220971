package com.miremex.objectmodel.elements.geometry3d;

/** Number helpers shared by the object model's geometry. */
public final class GMath3D {

	private GMath3D() {
	}

	/** The nearest int; halves go up. */
	public static int doubleToInteger(double value) {
		return (int) Math.round(value);
	}
}
