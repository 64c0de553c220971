/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.PrecisionPoint: a point that keeps double
 * coordinates (the served Draw2D 3.2.100 jar lacks preciseX(), setPreciseLocation(...) ...).
 */
package org.eclipse.draw2d.geometry;

/** A point whose coordinates are doubles; the inherited int fields hold them rounded. */
public class PrecisionPoint extends Point {

	static final long serialVersionUID = 1;

	private double preciseX;
	private double preciseY;

	public PrecisionPoint() {
	}

	public PrecisionPoint(Point p) {
		this(p.preciseX(), p.preciseY());
	}

	public PrecisionPoint(int x, int y) {
		this((double) x, (double) y);
	}

	public PrecisionPoint(double x, double y) {
		setPreciseLocation(x, y);
	}

	/** Rounds a double to the int stored in the inherited fields. */
	static int toInt(double value) {
		// Rounds to the nearest int in this stub, so 2.6 gives 3; Draw2D's own PrecisionPoint
		// floors after adding a tiny tolerance, which gives 2.
		return (int) Math.round(value);
	}

	/** Sets the int fields from the doubles. */
	public final void updateInts() {
		x = toInt(preciseX);
		y = toInt(preciseY);
	}

	@Override
	public double preciseX() {
		return preciseX;
	}

	@Override
	public double preciseY() {
		return preciseY;
	}

	public PrecisionPoint setPreciseX(double x) {
		preciseX = x;
		updateInts();
		return this;
	}

	public PrecisionPoint setPreciseY(double y) {
		preciseY = y;
		updateInts();
		return this;
	}

	public PrecisionPoint setPreciseLocation(double x, double y) {
		preciseX = x;
		preciseY = y;
		updateInts();
		return this;
	}

	public PrecisionPoint setPreciseLocation(PrecisionPoint p) {
		return setPreciseLocation(p.preciseX(), p.preciseY());
	}

	@Override
	public Point setX(int x) {
		return setPreciseX(x);
	}

	@Override
	public Point setY(int y) {
		return setPreciseY(y);
	}

	@Override
	public Point setLocation(int x, int y) {
		return setPreciseLocation(x, y);
	}

	@Override
	public Point setLocation(Point p) {
		return setPreciseLocation(p.preciseX(), p.preciseY());
	}

	@Override
	public Point getCopy() {
		return getPreciseCopy();
	}

	@Override
	public PrecisionPoint getPreciseCopy() {
		return new PrecisionPoint(preciseX, preciseY);
	}

	@Override
	public Point scale(double xFactor, double yFactor) {
		return setPreciseLocation(preciseX * xFactor, preciseY * yFactor);
	}

	@Override
	public Point translate(Point p) {
		return translate(p.preciseX(), p.preciseY());
	}

	@Override
	public Point translate(Dimension d) {
		return translate(d.preciseWidth(), d.preciseHeight());
	}

	@Override
	public Point translate(int dx, int dy) {
		return translate((double) dx, (double) dy);
	}

	@Override
	public Point translate(double dx, double dy) {
		return setPreciseLocation(preciseX + dx, preciseY + dy);
	}

	@Override
	public Point transpose() {
		return setPreciseLocation(preciseY, preciseX);
	}
}
