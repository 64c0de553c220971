/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.Point. The served Draw2D 3.2.100 jar lacks the
 * accessors that this program calls (x(), preciseX(), translate(double, double) ...); this class is
 * placed before the jar on the class path and also keeps every member that the jar itself calls.
 */
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

import org.eclipse.draw2d.PositionConstants;

/** A point with integer coordinates. */
public class Point implements Cloneable, Serializable, Translatable {

	static final long serialVersionUID = 1;

	/** Shared scratch instance for callers that need a temporary point. */
	public static final Point SINGLETON = new Point();

	public int x;
	public int y;

	public Point() {
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public Point(org.eclipse.swt.graphics.Point p) {
		this(p.x, p.y);
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The doubles are truncated towards zero. */
	public Point(double x, double y) {
		this((int) x, (int) y);
	}

	public static Point max(Point p1, Point p2) {
		return new Point(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
	}

	public static Point min(Point p1, Point p2) {
		return new Point(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}

	public Point setX(int x) {
		this.x = x;
		return this;
	}

	public Point setY(int y) {
		this.y = y;
		return this;
	}

	public Point setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Point setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point))
			return false;
		Point p = (Point) o;
		return p.preciseX() == preciseX() && p.preciseY() == preciseY();
	}

	@Override
	public int hashCode() {
		return Double.hashCode(preciseX()) * 31 ^ Double.hashCode(preciseY());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ")";
	}

	public Point getCopy() {
		return new Point(x, y);
	}

	public PrecisionPoint getPreciseCopy() {
		return new PrecisionPoint(preciseX(), preciseY());
	}

	/** The difference this - p as a dimension. */
	public Dimension getDifference(Point p) {
		if (this instanceof PrecisionPoint || p instanceof PrecisionPoint)
			return new PrecisionDimension(preciseX() - p.preciseX(), preciseY() - p.preciseY());
		return new Dimension(x - p.x, y - p.y);
	}

	public double getDistance(Point p) {
		return Math.sqrt(getDistanceSquared(p));
	}

	public double getDistanceSquared(Point p) {
		double dx = p.preciseX() - preciseX();
		double dy = p.preciseY() - preciseY();
		return dx * dx + dy * dy;
	}

	/** The squared distance in whole units. */
	public int getDistance2(Point p) {
		long dx = p.x - x;
		long dy = p.y - y;
		long d = dx * dx + dy * dy;
		return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) d;
	}

	/** The Manhattan distance. */
	public int getDistanceOrthogonal(Point p) {
		return Math.abs(p.x - x) + Math.abs(p.y - y);
	}

	/** The compass direction in which p lies seen from this point, along the larger offset. */
	public int getPosition(Point p) {
		int dx = p.x - x;
		int dy = p.y - y;
		if (Math.abs(dx) > Math.abs(dy))
			return dx < 0 ? PositionConstants.WEST : PositionConstants.EAST;
		return dy < 0 ? PositionConstants.NORTH : PositionConstants.SOUTH;
	}

	public org.eclipse.swt.graphics.Point getSWTPoint() {
		return new org.eclipse.swt.graphics.Point(x, y);
	}

	public Point getNegated() {
		return getCopy().negate();
	}

	public Point getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public Point getScaled(double xFactor, double yFactor) {
		return getCopy().scale(xFactor, yFactor);
	}

	public Point getTranslated(Dimension d) {
		return getCopy().translate(d);
	}

	public Point getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	public Point getTranslated(double dx, double dy) {
		return getCopy().translate(dx, dy);
	}

	public Point getTranslated(Point p) {
		return getCopy().translate(p);
	}

	public Point getTransposed() {
		return getCopy().transpose();
	}

	public Point negate() {
		return scale(-1);
	}

	@Override
	public void performScale(double factor) {
		scale(factor);
	}

	@Override
	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public Point scale(double factor) {
		return scale(factor, factor);
	}

	/** Each coordinate is multiplied and rounded down. */
	public Point scale(double xFactor, double yFactor) {
		return setLocation((int) Math.floor(x * xFactor), (int) Math.floor(y * yFactor));
	}

	public Point translate(Point p) {
		return translate(p.x, p.y);
	}

	public Point translate(Dimension d) {
		return translate(d.width, d.height);
	}

	public Point translate(int dx, int dy) {
		return setLocation(x + dx, y + dy);
	}

	/** The offsets are rounded to whole units before they are added. */
	public Point translate(double dx, double dy) {
		return translate((int) Math.round(dx), (int) Math.round(dy));
	}

	public Point transpose() {
		return setLocation(y, x);
	}
}
