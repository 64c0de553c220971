package com.miremex.objectmodel.elements.geometry3d;

import java.util.Arrays;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A Draw2D point list whose points also have a z coordinate. Drawing sees x and y through the
 * PointList methods; z is kept beside them and moves with its point when points are inserted,
 * removed or reversed. A point added through a 2D method gets z = 0.
 */
public class PointList3D extends PrecisionPointList {

	private static final long serialVersionUID = 1L;

	/** z of point i. */
	private double[] zs = new double[0];

	public PointList3D() {
	}

	public PointList3D(int capacity) {
		super(capacity);
		zs = new double[capacity];
	}

	private void insertZ(int index, double z) {
		int count = size() - 1; // the point is in the list already
		if (zs.length < count + 1)
			zs = Arrays.copyOf(zs, Math.max(count + 1, zs.length * 2));
		System.arraycopy(zs, index, zs, index + 1, count - index);
		zs[index] = z;
	}

	public void add(GVector3D p) {
		super.addPoint(p.getX(), p.getY());
		insertZ(size() - 1, p.getZ());
	}

	@Override
	public void addPoint(double x, double y) {
		super.addPoint(x, y);
		insertZ(size() - 1, 0);
	}

	@Override
	public void addAll(PointList points) {
		for (int i = 0; i < points.size(); i++)
			if (points instanceof PointList3D)
				add(((PointList3D) points).get(i));
			else
				addPoint(points.getPoint(i));
	}

	@Override
	public void insertPoint(Point point, int index) {
		super.insertPoint(point, index);
		insertZ(index, 0);
	}

	@Override
	public Point removePoint(int index) {
		Point removed = super.removePoint(index);
		System.arraycopy(zs, index + 1, zs, index, size() - index);
		return removed;
	}

	@Override
	public void reverse() {
		super.reverse();
		for (int i = 0, j = size() - 1; i < j; i++, j--) {
			double t = zs[i];
			zs[i] = zs[j];
			zs[j] = t;
		}
	}

	@Override
	public void setSize(int newSize) {
		int old = size();
		super.setSize(newSize);
		if (zs.length < newSize)
			zs = Arrays.copyOf(zs, newSize);
		if (newSize > old)
			Arrays.fill(zs, old, newSize, 0);
	}

	public double getZ(int index) {
		getPrecisePoint(index); // checks the index
		return zs[index];
	}

	public void setZ(int index, double z) {
		getPrecisePoint(index);
		zs[index] = z;
	}

	public Vector3D get(int index) {
		return new Vector3DImpl(getPrecisePoint(index).preciseX(), getPrecisePoint(index).preciseY(), zs[index]);
	}

	public Vector3D getPoint3D(int index) {
		return get(index);
	}

	@Override
	public PointList3D getCopy() {
		PointList3D copy = new PointList3D(size());
		for (int i = 0; i < size(); i++)
			copy.add(get(i));
		return copy;
	}
}
