/*
 * Keeps points whose coordinates stay as doubles, in the flat coords array of GPointList with
 * dimensions() values per point. Every method here reads or moves only the first two values of
 * each point, so the same code serves GPointList3D, which stores z third. Points are read by
 * filling a GPrecisionPoint through read, and translation changes coords in place.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList2D;

/** An ordered list of points of the object model that keeps double coordinates. */
public class GPrecisionPointList<T extends OMPoint2D> extends GPointList<T>
		implements OMPointList2D<T>, GPrecisionTranslatable {

	private static final long serialVersionUID = 1L;

	public GPrecisionPointList() {
	}

	public GPrecisionPointList(int capacity) {
		super(capacity);
	}

	/** The coordinates x0, y0, x1, y1 ...; the list keeps its own copy. */
	public GPrecisionPointList(double[] coords) {
		super(coords);
	}

	@Override
	protected double round(double value) {
		return value;
	}

	@Override
	protected boolean keepsFractions() {
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected T newPoint() {
		// The unchecked cast lets a GPrecisionPoint stand for T; GPointList3D overrides this with
		// GVector3DImpl.
		return (T) new GPrecisionPoint();
	}

	@Override
	protected GPointList<T> newList() {
		return new GPrecisionPointList<>();
	}

	public void addPoint(double x, double y) {
		addPoint(new GPrecisionPoint(x, y));
	}

	public GPrecisionRectangle getPreciseBounds() {
		// The cast needs getBounds of GPointList to give a GPrecisionRectangle here and throws
		// ClassCastException otherwise.
		return (GPrecisionRectangle) getBounds();
	}

	public GPrecisionPointList<T> getPreciseCopy() {
		return (GPrecisionPointList<T>) getCopy();
	}

	@Override
	public T getFirstPoint() {
		return super.getFirstPoint();
	}

	public GPrecisionPoint getPreciseFirstPoint() {
		return getPrecisePoint(0);
	}

	@Override
	public GPrecisionPoint getLastPoint() {
		return getPrecisePoint(size - 1);
	}

	public GPrecisionPoint getPreciseLastPoint() {
		return getLastPoint();
	}

	public GPrecisionPoint getPreciseMidpoint() {
		return (GPrecisionPoint) getMidpoint();
	}

	public GPrecisionPoint getPrecisePoint(int index) {
		// A new GPrecisionPoint is made here rather than newPoint(), so in GPointList3D this gives
		// x and y only, while get(int) there gives z too.
		return getPrecisePoint(new GPrecisionPoint(), index);
	}

	public GPrecisionPoint getPoint(GPrecisionPoint location, int index) {
		// Fills the given point instead of making one, so a caller can reuse one object over many
		// indices.
		return read(location, index);
	}

	public GPrecisionPoint getPrecisePoint(GPrecisionPoint location, int index) {
		return read(location, index);
	}

	public GPrecisionPoint removePrecisePoint(int index) {
		return (GPrecisionPoint) removePoint(index);
	}

	/** The first point as a 2D point. */
	public OMPoint2D getFirstPoint2D() {
		return getPrecisePoint(0);
	}

	/** The point at the index as a 2D point. */
	public OMPoint2D getPoint2D(int index) {
		return getPrecisePoint(index);
	}

	/** x0, y0, x1, y1 ...: a copy of the first two coordinates of every point. */
	public double[] toDoubleArray() {
		double[] result = new double[size * 2];
		for (int i = 0; i < size; i++) {
			// The stride is dimensions(), so z is skipped: in GPointList3D, coords 1, 2, 9, 3, 4,
			// 8 for two points give 1, 2, 3, 4.
			result[i * 2] = coords[i * dimensions()];
			result[i * 2 + 1] = coords[i * dimensions() + 1];
		}
		return result;
	}

	@Override
	public void performTranslate(double dx, double dy) {
		// Delegates to translate, so both methods of GPrecisionTranslatable move the points alike.
		translate(dx, dy);
	}

	@Override
	public void translate(double dx, double dy) {
		// Only the first size points are moved, stepping by dimensions(); a third coordinate is
		// left as it is and the sums are not rounded.
		for (int i = 0; i < size; i++) {
			coords[i * dimensions()] += dx;
			coords[i * dimensions() + 1] += dy;
		}
	}

	@Override
	public void translate(int dx, int dy) {
		translate((double) dx, (double) dy);
	}

	@Override
	public void translate(OMPoint p) {
		// The point's coordinates are used as offsets, not as a target location.
		translate(p.preciseX(), p.preciseY());
	}

	@Override
	public GPoint getPoint(int index) {
		return getPrecisePoint(index);
	}
}
