package com.miremex.engine.internal.presentation;

/**
 * A point of the canvas tested against the shapes, with the distance in canvas units within
 * which a shape's outline still counts as hit.
 */
public final class HitPoint {

	public final double x;
	public final double y;
	public final double tolerance;

	public HitPoint(double x, double y, double tolerance) {
		this.x = x;
		this.y = y;
		this.tolerance = tolerance;
	}
}
