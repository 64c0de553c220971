package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An ordered list of points of the object model, stored as coordinates next to another. This
 * class keeps whole units: every coordinate written is rounded. GPrecisionPointList keeps the
 * doubles and GPointList3D adds a z coordinate; both change only {@link #dimensions()},
 * {@link #round(double)} and the kind of point they hand out.
 */
public class GPointList<T extends OMPoint> implements OMPointList<T>, Serializable {

	private static final long serialVersionUID = 1L;

	/** Point i sits at coords[i*dimensions() .. i*dimensions()+dimensions()-1]. */
	protected double[] coords = new double[0];
	protected int size;

	public GPointList() {
	}

	public GPointList(int capacity) {
		coords = new double[capacity * dimensions()];
	}

	/** Two values a point, x then y; an odd last value is not a point. */
	public GPointList(int[] points) {
		coords = new double[points.length];
		for (int i = 0; i < points.length; i++)
			coords[i] = points[i];
		size = points.length / 2;
	}

	/** Here the values are taken as they are: each dimensions() of them make a point. */
	protected GPointList(double[] values) {
		coords = new double[values.length];
		for (int i = 0; i < values.length; i++)
			coords[i] = round(values[i]);
		size = values.length / dimensions();
	}

	/** How many coordinates a point has. */
	protected int dimensions() {
		return 2;
	}

	/** What a written coordinate becomes: here the nearest whole number. */
	protected double round(double value) {
		return Math.round(value);
	}

	/** Whether written coordinates keep their fractions; then points and bounds are precise ones. */
	protected boolean keepsFractions() {
		return false;
	}

	/** A new point of the kind this list hands out. */
	@SuppressWarnings("unchecked")
	protected T newPoint() {
		return (T) new GPoint();
	}

	/** A new empty list of the same kind. */
	protected GPointList<T> newList() {
		return new GPointList<>();
	}

	protected void checkIndex(int index, int limit) {
		if (index < 0 || index >= limit)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}

	protected void ensureCapacity(int count) {
		if (coords.length < count * dimensions())
			coords = Arrays.copyOf(coords, Math.max(count * dimensions(), coords.length * 2));
	}

	public double getPreciseX(int index) {
		checkIndex(index, size);
		return coords[index * dimensions()];
	}

	public double getPreciseY(int index) {
		checkIndex(index, size);
		return coords[index * dimensions() + 1];
	}

	/** Writes the point's coordinates at the index; a point without z gives z = 0. */
	protected void write(int index, OMPoint p) {
		int at = index * dimensions();
		coords[at] = round(p.preciseX());
		coords[at + 1] = round(p.preciseY());
		if (dimensions() == 3)
			coords[at + 2] = p instanceof OMPoint3D ? ((OMPoint3D) p).getZ() : 0;
	}

	/** Sets the given point to the one at the index; a 2D point keeps the doubles. */
	protected <P extends OMPoint> P read(P p, int index) {
		checkIndex(index, size);
		int at = index * dimensions();
		if (p instanceof OMPoint2D) {
			((OMPoint2D) p).setX(coords[at]);
			((OMPoint2D) p).setY(coords[at + 1]);
			if (p instanceof OMPoint3D && dimensions() == 3)
				((OMPoint3D) p).setZ(coords[at + 2]);
		} else {
			p.setX((int) Math.round(coords[at]));
			p.setY((int) Math.round(coords[at + 1]));
		}
		return p;
	}

	@Override
	public T get(int index) {
		return read(newPoint(), index);
	}

	@Override
	public <P extends OMPoint> P get(P copy, int index) {
		return read(copy, index);
	}

	@Override
	public int size() {
		return size;
	}

	public void addPoint(OMPoint p) {
		insertPoint(p, size);
	}

	public void addPoint(int x, int y) {
		addPoint(new GPoint(x, y));
	}

	public void addAll(GPointList<?> source) {
		int count = source.size();
		ensureCapacity(size + count);
		for (int i = 0; i < count; i++)
			addPoint(source.get(i));
	}

	public void insertPoint(OMPoint p, int index) {
		checkIndex(index, size + 1);
		ensureCapacity(size + 1);
		int d = dimensions();
		System.arraycopy(coords, index * d, coords, index * d + d, (size - index) * d);
		size++;
		write(index, p);
	}

	@Override
	public void setPoint(OMPoint p, int index) {
		checkIndex(index, size);
		write(index, p);
	}

	public GPoint removePoint(int index) {
		GPoint removed = read(keepsFractions() ? new GPrecisionPoint() : new GPoint(), index);
		int d = dimensions();
		System.arraycopy(coords, index * d + d, coords, index * d, (size - index - 1) * d);
		size--;
		return removed;
	}

	public void removeAllPoints() {
		size = 0;
	}

	/** Shrinking drops the last points; growing adds points at the origin. */
	public void setSize(int newSize) {
		if (newSize > size) {
			ensureCapacity(newSize);
			Arrays.fill(coords, size * dimensions(), newSize * dimensions(), 0);
		}
		size = newSize;
	}

	@Override
	public T getFirstPoint() {
		return get(0);
	}

	public GPoint getLastPoint() {
		return getPoint(size - 1);
	}

	public GPoint getPoint(int index) {
		return getPoint(keepsFractions() ? new GPrecisionPoint() : new GPoint(), index);
	}

	public GPoint getPoint(GPoint p, int index) {
		return read(p, index);
	}

	/** The middle point; with an even count, the average of the two middle ones. */
	public GPoint getMidpoint() {
		if (size % 2 == 1)
			return getPoint(size / 2);
		GPoint a = getPoint(size / 2 - 1);
		GPoint b = getPoint(size / 2);
		return a.setLocation((a.preciseX() + b.preciseX()) / 2, (a.preciseY() + b.preciseY()) / 2);
	}

	/** The smallest rectangle holding every point; empty for an empty list. */
	public GRectangle getBounds() {
		GRectangle bounds = keepsFractions() ? new GPrecisionRectangle() : new GRectangle();
		if (size == 0)
			return bounds;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < size; i++) {
			double x = coords[i * dimensions()], y = coords[i * dimensions() + 1];
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		return bounds.setBounds(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public GPointList<T> getCopy() {
		GPointList<T> copy = newList();
		copy.coords = Arrays.copyOf(coords, size * dimensions());
		copy.size = size;
		return copy;
	}

	/** True when a point lies inside the rectangle or a segment crosses it. */
	public boolean intersects(GRectangle r) {
		if (r.isEmpty())
			return false;
		int d = dimensions();
		for (int i = 0; i < size; i++)
			if (r.contains(coords[i * d], coords[i * d + 1]))
				return true;
		double[][] diagonals = { { r.preciseX(), r.preciseY(), r.preciseRight(), r.preciseBottom() },
				{ r.preciseRight(), r.preciseY(), r.preciseX(), r.preciseBottom() } };
		for (int i = 0; i + 1 < size; i++)
			for (double[] g : diagonals)
				if (segmentsIntersect(g[0], g[1], g[2], g[3], coords[i * d], coords[i * d + 1], coords[i * d + d],
						coords[i * d + d + 1]))
					return true;
		return false;
	}

	/** Whether the closed segments a-b and c-e share a point. */
	static boolean segmentsIntersect(double ax, double ay, double bx, double by, double cx, double cy, double ex, double ey) {
		double d1 = cross(ax, ay, bx, by, cx, cy), d2 = cross(ax, ay, bx, by, ex, ey);
		double d3 = cross(cx, cy, ex, ey, ax, ay), d4 = cross(cx, cy, ex, ey, bx, by);
		if (Math.signum(d1) * Math.signum(d2) < 0 && Math.signum(d3) * Math.signum(d4) < 0)
			return true;
		return d1 == 0 && GGeometry.distanceToSegment(ax, ay, bx, by, cx, cy) == 0
				|| d2 == 0 && GGeometry.distanceToSegment(ax, ay, bx, by, ex, ey) == 0
				|| d3 == 0 && GGeometry.distanceToSegment(cx, cy, ex, ey, ax, ay) == 0
				|| d4 == 0 && GGeometry.distanceToSegment(cx, cy, ex, ey, bx, by) == 0;
	}

	private static double cross(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	/** Scales x and y of every point about the origin. */
	public void performScale(double factor) {
		for (int i = 0; i < size; i++) {
			coords[i * dimensions()] = round(coords[i * dimensions()] * factor);
			coords[i * dimensions() + 1] = round(coords[i * dimensions() + 1] * factor);
		}
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public void translate(int dx, int dy) {
		for (int i = 0; i < size; i++) {
			coords[i * dimensions()] += dx;
			coords[i * dimensions() + 1] += dy;
		}
	}

	public void translate(OMPoint p) {
		translate(p.getXInt(), p.getYInt());
	}

	public void reverse() {
		int d = dimensions();
		double[] swap = new double[d];
		for (int i = 0, j = size - 1; i < j; i++, j--) {
			System.arraycopy(coords, i * d, swap, 0, d);
			System.arraycopy(coords, j * d, coords, i * d, d);
			System.arraycopy(swap, 0, coords, j * d, d);
		}
	}

	public void transpose() {
		for (int i = 0; i < size; i++) {
			double t = coords[i * dimensions()];
			coords[i * dimensions()] = coords[i * dimensions() + 1];
			coords[i * dimensions() + 1] = t;
		}
	}

	/** x and y of every point, rounded to whole units. */
	public int[] toIntArray() {
		int[] result = new int[size * 2];
		for (int i = 0; i < size; i++) {
			result[i * 2] = (int) Math.round(coords[i * dimensions()]);
			result[i * 2 + 1] = (int) Math.round(coords[i * dimensions() + 1]);
		}
		return result;
	}

	/** The list read as a closed polygon; see {@link GGeometry#polygonContainsPoint}. */
	public boolean polygonContainsPoint(int x, int y) {
		return GGeometry.polygonContainsPoint(this, x, y);
	}

	/** The list read as an open polyline; see {@link GGeometry#polylineContainsPoint}. */
	public boolean polylineContainsPoint(int x, int y, int tolerance) {
		return GGeometry.polylineContainsPoint(this, x, y, tolerance);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GPointList) || ((GPointList<?>) o).size != size
				|| ((GPointList<?>) o).dimensions() != dimensions())
			return false;
		return Arrays.equals(coords, 0, size * dimensions(), ((GPointList<?>) o).coords, 0, size * dimensions());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(Arrays.copyOf(coords, size * dimensions()));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.toString(Arrays.copyOf(coords, size * dimensions()));
	}
}
