/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.PrecisionDimension: a dimension that keeps
 * doubles (the served Draw2D 3.2.100 jar lacks preciseWidth(), setPreciseSize(...) ...).
 */
package org.eclipse.draw2d.geometry;

/** A dimension whose sides are doubles; the inherited int fields hold them rounded. */
public class PrecisionDimension extends Dimension {

	static final long serialVersionUID = 1;

	/**
	 * Both doubles are private in this stub, whereas Draw2D's PrecisionDimension declares its
	 * preciseWidth and preciseHeight fields public, so here they can only be read through
	 * preciseWidth() and preciseHeight().
	 */
	private double preciseWidth;
	private double preciseHeight;

	public PrecisionDimension() {
	}

	public PrecisionDimension(double width, double height) {
		setPreciseSize(width, height);
	}

	public PrecisionDimension(Dimension d) {
		this(d.preciseWidth(), d.preciseHeight());
	}

	/** Sets the int fields from the doubles. */
	public final void updateInts() {
		width = PrecisionPoint.toInt(preciseWidth);
		height = PrecisionPoint.toInt(preciseHeight);
	}

	@Override
	public double preciseWidth() {
		return preciseWidth;
	}

	@Override
	public double preciseHeight() {
		return preciseHeight;
	}

	public PrecisionDimension setPreciseWidth(double width) {
		return setPreciseSize(width, preciseHeight);
	}

	public PrecisionDimension setPreciseHeight(double height) {
		return setPreciseSize(preciseWidth, height);
	}

	public PrecisionDimension setPreciseSize(double width, double height) {
		preciseWidth = width;
		preciseHeight = height;
		updateInts();
		return this;
	}

	public PrecisionDimension setPreciseSize(PrecisionDimension d) {
		return setPreciseSize(d.preciseWidth, d.preciseHeight);
	}

	@Override
	public Dimension setWidth(int width) {
		return setPreciseWidth(width);
	}

	@Override
	public Dimension setHeight(int height) {
		return setPreciseHeight(height);
	}

	@Override
	public Dimension setSize(int width, int height) {
		return setPreciseSize(width, height);
	}

	@Override
	public void setSize(Dimension d) {
		setPreciseSize(d.preciseWidth(), d.preciseHeight());
	}

	@Override
	public Dimension getCopy() {
		return getPreciseCopy();
	}

	@Override
	public Dimension expand(int dw, int dh) {
		return expand((double) dw, (double) dh);
	}

	@Override
	public Dimension expand(double dw, double dh) {
		return setPreciseSize(preciseWidth + dw, preciseHeight + dh);
	}

	@Override
	public Dimension intersect(Dimension d) {
		return setPreciseSize(Math.min(preciseWidth, d.preciseWidth()), Math.min(preciseHeight, d.preciseHeight()));
	}

	@Override
	public Dimension union(Dimension d) {
		return setPreciseSize(Math.max(preciseWidth, d.preciseWidth()), Math.max(preciseHeight, d.preciseHeight()));
	}

	@Override
	public Dimension negate() {
		return setPreciseSize(-preciseWidth, -preciseHeight);
	}

	@Override
	public Dimension scale(double wFactor, double hFactor) {
		return setPreciseSize(preciseWidth * wFactor, preciseHeight * hFactor);
	}

	@Override
	public Dimension transpose() {
		return setPreciseSize(preciseHeight, preciseWidth);
	}

	@Override
	public int getArea() {
		return (int) Math.round(preciseWidth * preciseHeight);
	}
}
