package com.miremex.dxf;

/**
 * A point of a CAD drawing item, in the file's units. Points are equal when their coordinates
 * are, so the converter can meet paths at shared end points.
 */
public class DrawPoint {

	public final double x;

	public final double y;

	public DrawPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getDistance(DrawPoint other) {
		return Math.hypot(other.x - x, other.y - y);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DrawPoint other && other.x == x && other.y == y;
	}

	@Override
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, matching equals, which treats them as the same.
		return Double.hashCode(x + 0.0) * 31 + Double.hashCode(y + 0.0);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
