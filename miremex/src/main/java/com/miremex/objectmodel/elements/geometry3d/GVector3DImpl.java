/*
 * Holds three doubles for a GVector3D with plain getters and setters; getXInt and getYInt round x
 * and y through GMath3D.doubleToInteger, that is Math.round, so 2.5 gives 3 and -2.5 gives -2.
 */
package com.miremex.objectmodel.elements.geometry3d;

import java.io.Serializable;

/** A point or vector of three doubles. */
public class GVector3DImpl implements GVector3D, Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private double z;

	public GVector3DImpl() {
	}

	public GVector3DImpl(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setX(double x) {
		this.x = x;
	}

	@Override
	public void setY(double y) {
		this.y = y;
	}

	@Override
	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public int getXInt() {
		return GMath3D.doubleToInteger(x);
	}

	@Override
	public int getYInt() {
		return GMath3D.doubleToInteger(y);
	}

	@Override
	public boolean equals(Object o) {
		// Any GVector3D with the same three values is equal, whatever its class, Vector3DImpl
		// included.
		return o instanceof GVector3D && ((GVector3D) o).getX() == x && ((GVector3D) o).getY() == y
				&& ((GVector3D) o).getZ() == z;
	}

	@Override
	public int hashCode() {
		return (Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
