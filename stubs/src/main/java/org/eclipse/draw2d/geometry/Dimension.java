/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.Dimension. The served Draw2D 3.2.100 jar lacks
 * width(), preciseWidth(), expand(double, double) ... that this program calls; this class is placed
 * before the jar on the class path and also keeps every member that the jar itself calls.
 */
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

import org.eclipse.swt.graphics.Image;

/** A width and a height in integers. */
public class Dimension implements Cloneable, Serializable, Translatable {

	static final long serialVersionUID = 1;

	/** Shared scratch instance for callers that need a temporary dimension. */
	public static final Dimension SINGLETON = new Dimension();

	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(Dimension d) {
		this(d.width, d.height);
	}

	public Dimension(org.eclipse.swt.graphics.Point p) {
		this(p.x, p.y);
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The size of the image. */
	public Dimension(Image image) {
		this(image.getBounds().width, image.getBounds().height);
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public double preciseWidth() {
		return width;
	}

	public double preciseHeight() {
		return height;
	}

	public Dimension setWidth(int width) {
		this.width = width;
		return this;
	}

	public Dimension setHeight(int height) {
		this.height = height;
		return this;
	}

	public Dimension setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	public boolean contains(Dimension d) {
		return preciseWidth() >= d.preciseWidth() && preciseHeight() >= d.preciseHeight();
	}

	/** Like contains, but both sides must be strictly larger. */
	public boolean containsProper(Dimension d) {
		return preciseWidth() > d.preciseWidth() && preciseHeight() > d.preciseHeight();
	}

	public int getArea() {
		return width * height;
	}

	public Dimension getCopy() {
		return new Dimension(width, height);
	}

	public PrecisionDimension getPreciseCopy() {
		return new PrecisionDimension(preciseWidth(), preciseHeight());
	}

	public Dimension getDifference(Dimension d) {
		return getCopy().shrink(d.preciseWidth(), d.preciseHeight());
	}

	public Dimension getExpanded(Dimension d) {
		return getCopy().expand(d);
	}

	public Dimension getExpanded(int dw, int dh) {
		return getCopy().expand(dw, dh);
	}

	public Dimension getExpanded(double dw, double dh) {
		return getCopy().expand(dw, dh);
	}

	public Dimension getShrinked(int dw, int dh) {
		return getCopy().shrink(dw, dh);
	}

	public Dimension getIntersected(Dimension d) {
		return getCopy().intersect(d);
	}

	public Dimension getUnioned(Dimension d) {
		return getCopy().union(d);
	}

	public Dimension getNegated() {
		return getCopy().negate();
	}

	public Dimension getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public Dimension getScaled(double wFactor, double hFactor) {
		return getCopy().scale(wFactor, hFactor);
	}

	public Dimension getTransposed() {
		return getCopy().transpose();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Dimension))
			return false;
		Dimension d = (Dimension) o;
		return d.preciseWidth() == preciseWidth() && d.preciseHeight() == preciseHeight();
	}

	public boolean equals(int width, int height) {
		return preciseWidth() == width && preciseHeight() == height;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(preciseWidth()) * 31 ^ Double.hashCode(preciseHeight());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseWidth() + ", " + preciseHeight() + ")";
	}

	public Dimension expand(Dimension d) {
		return expand(d.preciseWidth(), d.preciseHeight());
	}

	/** Grows by the point's coordinates. */
	public Dimension expand(Point p) {
		return expand(p.preciseX(), p.preciseY());
	}

	public Dimension expand(int dw, int dh) {
		return setSize(width + dw, height + dh);
	}

	/** The amounts are rounded to whole units before they are added. */
	public Dimension expand(double dw, double dh) {
		return expand((int) Math.round(dw), (int) Math.round(dh));
	}

	public Dimension shrink(int dw, int dh) {
		return expand(-dw, -dh);
	}

	public Dimension shrink(double dw, double dh) {
		return expand(-dw, -dh);
	}

	/** Keeps the smaller width and the smaller height. */
	public Dimension intersect(Dimension d) {
		return setSize(Math.min(width, d.width), Math.min(height, d.height));
	}

	/** Keeps the larger width and the larger height. */
	public Dimension union(Dimension d) {
		return setSize(Math.max(width, d.width), Math.max(height, d.height));
	}

	/** True when either side is zero or negative. */
	public boolean isEmpty() {
		return preciseWidth() <= 0 || preciseHeight() <= 0;
	}

	public Dimension negate() {
		return setSize(-width, -height);
	}

	@Override
	public void performScale(double factor) {
		scale(factor);
	}

	/** A dimension has no location, so a translation leaves it as it is. */
	@Override
	public void performTranslate(int dx, int dy) {
	}

	public Dimension scale(double factor) {
		return scale(factor, factor);
	}

	/** Each side is multiplied and rounded down. */
	public Dimension scale(double wFactor, double hFactor) {
		return setSize((int) Math.floor(width * wFactor), (int) Math.floor(height * hFactor));
	}

	public Dimension transpose() {
		return setSize(height, width);
	}
}
