package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList3D;

/**
 * An ordered list of points of the object model with x, y and z; the 2D operations of
 * GPrecisionPointList work on x and y and carry z along.
 */
public class GPointList3D extends GPrecisionPointList<OMPoint3D> implements OMPointList3D<OMPoint3D> {

	private static final long serialVersionUID = 1L;

	public GPointList3D() {
	}

	public GPointList3D(int capacity) {
		super(capacity);
	}

	/** The coordinates x0, y0, z0, x1, y1, z1 ...; the list keeps its own copy. */
	public GPointList3D(double[] coords) {
		super(coords);
	}

	@Override
	protected int dimensions() {
		return 3;
	}

	@Override
	protected GVector3D newPoint() {
		return new GVector3DImpl();
	}

	/** The point at the index, with its z. */
	@Override
	public GVector3D get(int index) {
		return read(newPoint(), index);
	}

	@Override
	protected GPointList<OMPoint3D> newList() {
		return new GPointList3D();
	}

	/** Appends a point with the coordinates of the given one. */
	public void add(GVector3D p) {
		addPoint(p);
	}

	/** Appends a point with the coordinates of the given one. */
	public void addPointByRef(GVector3D p) {
		addPoint(p);
	}

	public void addPoint(double x, double y, double z) {
		addPoint(new GVector3DImpl(x, y, z));
	}

	public GVector3D getPoint3D(int index) {
		return get(index);
	}

	public double getZ(int index) {
		checkIndex(index, size);
		return coords[index * 3 + 2];
	}

	/** x0, y0, z0, x1, y1, z1 ...: a copy. */
	public double[] toDoubleArray3D() {
		return java.util.Arrays.copyOf(coords, size * 3);
	}
}
