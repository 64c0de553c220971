/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.PointList. The served Draw2D 3.2.100 jar lacks
 * polygonContainsPoint and polylineContainsPoint that this program calls; this class is placed
 * before the jar on the class path and also keeps every member that the jar itself calls.
 */
package org.eclipse.draw2d.geometry;

import java.io.Serializable;
import java.util.Arrays;

/** An ordered list of integer points, stored as x0, y0, x1, y1 ... */
public class PointList implements Serializable, Translatable {

	static final long serialVersionUID = 1;

	private int[] points = new int[0];
	private int size;
	/** Cached bounds; null until asked for and after each change. */
	private Rectangle bounds;

	public PointList() {
	}

	/** The array itself becomes the store; an odd last value is not a point. */
	public PointList(int[] points) {
		this.points = points;
		this.size = points.length / 2;
	}

	public PointList(int capacity) {
		points = new int[capacity * 2];
	}

	private void ensureCapacity(int count) {
		if (points.length < count * 2)
			points = Arrays.copyOf(points, Math.max(count * 2, points.length * 2));
	}

	private void checkIndex(int index, int limit) {
		if (index < 0 || index >= limit)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}

	public void addAll(PointList source) {
		for (int i = 0; i < source.size(); i++)
			addPoint(source.getPoint(i));
	}

	public void addPoint(Point p) {
		addPoint(p.x, p.y);
	}

	public void addPoint(int x, int y) {
		ensureCapacity(size + 1);
		points[size * 2] = x;
		points[size * 2 + 1] = y;
		size++;
		bounds = null;
	}

	/** The smallest rectangle holding every point (the points on its right and bottom edges). */
	public Rectangle getBounds() {
		if (bounds != null)
			return bounds;
		if (size == 0)
			return bounds = new Rectangle();
		int minX = points[0], minY = points[1], maxX = minX, maxY = minY;
		for (int i = 1; i < size; i++) {
			minX = Math.min(minX, points[i * 2]);
			maxX = Math.max(maxX, points[i * 2]);
			minY = Math.min(minY, points[i * 2 + 1]);
			maxY = Math.max(maxY, points[i * 2 + 1]);
		}
		return bounds = new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	public PointList getCopy() {
		return new PointList(toIntArray());
	}

	public Point getFirstPoint() {
		return getPoint(0);
	}

	public Point getLastPoint() {
		return getPoint(size - 1);
	}

	/** The middle point; with an even count, the average of the two middle ones. */
	public Point getMidpoint() {
		if (size % 2 == 1)
			return getPoint(size / 2);
		Point a = getPoint(size / 2 - 1);
		Point b = getPoint(size / 2);
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	public Point getPoint(int index) {
		return getPoint(new Point(), index);
	}

	public Point getPoint(Point p, int index) {
		checkIndex(index, size);
		return p.setLocation(points[index * 2], points[index * 2 + 1]);
	}

	public void insertPoint(Point p, int index) {
		checkIndex(index, size + 1);
		ensureCapacity(size + 1);
		System.arraycopy(points, index * 2, points, index * 2 + 2, (size - index) * 2);
		points[index * 2] = p.x;
		points[index * 2 + 1] = p.y;
		size++;
		bounds = null;
	}

	/** True when a point lies inside the rectangle or a segment crosses it. */
	public boolean intersects(Rectangle r) {
		if (r.isEmpty())
			return false;
		for (int i = 0; i < size; i++)
			if (r.contains(points[i * 2], points[i * 2 + 1]))
				return true;
		int right = r.x + r.width - 1, bottom = r.y + r.height - 1;
		for (int i = 0; i + 1 < size; i++) {
			int x1 = points[i * 2], y1 = points[i * 2 + 1], x2 = points[i * 2 + 2], y2 = points[i * 2 + 3];
			if (Geometry.linesIntersect(r.x, r.y, right, bottom, x1, y1, x2, y2)
					|| Geometry.linesIntersect(right, r.y, r.x, bottom, x1, y1, x2, y2))
				return true;
		}
		return false;
	}

	/** Scales every coordinate about the origin, rounding down. */
	@Override
	public void performScale(double factor) {
		for (int i = 0; i < size * 2; i++)
			points[i] = (int) Math.floor(points[i] * factor);
		bounds = null;
	}

	@Override
	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public void removeAllPoints() {
		size = 0;
		bounds = null;
	}

	public Point removePoint(int index) {
		Point removed = getPoint(index);
		System.arraycopy(points, index * 2 + 2, points, index * 2, (size - index - 1) * 2);
		size--;
		bounds = null;
		return removed;
	}

	public void reverse() {
		for (int i = 0, j = size - 1; i < j; i++, j--) {
			int tx = points[i * 2], ty = points[i * 2 + 1];
			points[i * 2] = points[j * 2];
			points[i * 2 + 1] = points[j * 2 + 1];
			points[j * 2] = tx;
			points[j * 2 + 1] = ty;
		}
	}

	public void setPoint(Point p, int index) {
		checkIndex(index, size);
		points[index * 2] = p.x;
		points[index * 2 + 1] = p.y;
		bounds = null;
	}

	/** Shrinking drops the last points; growing adds points at 0,0. */
	public void setSize(int newSize) {
		if (newSize > size) {
			ensureCapacity(newSize);
			Arrays.fill(points, size * 2, newSize * 2, 0);
		}
		size = newSize;
		bounds = null;
	}

	public int size() {
		return size;
	}

	/** A copy of the coordinates, two a point. */
	public int[] toIntArray() {
		return Arrays.copyOf(points, size * 2);
	}

	public final void translate(Point p) {
		translate(p.x, p.y);
	}

	public void translate(int dx, int dy) {
		for (int i = 0; i < size; i++) {
			points[i * 2] += dx;
			points[i * 2 + 1] += dy;
		}
		if (bounds != null)
			bounds.translate(dx, dy);
	}

	public void transpose() {
		for (int i = 0; i < size; i++) {
			int t = points[i * 2];
			points[i * 2] = points[i * 2 + 1];
			points[i * 2 + 1] = t;
		}
		bounds = null;
	}

	/** The list read as a closed polygon; see {@link Geometry#polygonContainsPoint}. */
	public boolean polygonContainsPoint(int x, int y) {
		return Geometry.polygonContainsPoint(this, x, y);
	}

	/** The list read as an open polyline; see {@link Geometry#polylineContainsPoint}. */
	public boolean polylineContainsPoint(int x, int y, int tolerance) {
		return Geometry.polylineContainsPoint(this, x, y, tolerance);
	}
}
