/*
 * Implements the portal geometry that polygon sides and level-gate passages share. The width is
 * the planar distance between the two ends. A point at a given distance from either end is found
 * by converting that distance to pixels through the level's scale, then interpolating linearly
 * along the segment.
 */
package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.libraries.modules.level_system.Constraint;

import java.io.Serializable;

/**
 * A portal as a segment from its left to its right end, with lengths converted with the scale of
 * the space of the mesh's level.
 */
abstract class NavMeshSegment implements INavMeshPortal, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not serialized; the unit conversions below reach the level's scale through this reference.
	 */
	private final transient NavMesh mesh;
	private final Point left;
	private final Point right;
	private final Constraint constraint;

	NavMeshSegment(NavMesh mesh, Point left, Point right, Constraint constraint) {
		this.mesh = mesh;
		this.left = left;
		this.right = right;
		this.constraint = constraint;
	}

	public NavMesh getNavMesh() {
		return mesh;
	}

	@Override
	public Constraint getConstraint() {
		return constraint;
	}

	@Override
	public double getWidthInPx() {
		// Only x and y count, so the ends (0,0) and (3,4) give 5 whatever their z.
		return Math.hypot(right.x - left.x, right.y - left.y);
	}

	private double pixelsPerUnit(LengthUnits units) {
		return mesh.getLevel().getSpace().getScale().pixelsPerUnit(units);
	}

	@Override
	public double getWidth(LengthUnits units) {
		// For example, a 5-pixel side at 10 pixels per unit is 0.5 units wide.
		return getWidthInPx() / pixelsPerUnit(units);
	}

	@Override
	public Point getLeft(double distance, LengthUnits units, Point out) {
		// The distance is not clamped, so one beyond the width lands past the right end.
		return along(left, right, distance * pixelsPerUnit(units), out);
	}

	@Override
	public Point getRight(double distance, LengthUnits units, Point out) {
		return along(right, left, distance * pixelsPerUnit(units), out);
	}

	/** The point at the distance (in pixels) from {@code from} towards {@code to}. */
	private Point along(Point from, Point to, double distance, Point out) {
		double length = getWidthInPx();
		// A zero-length segment gives fraction 0 and so returns the start point instead of
		// dividing by zero; length 5 and distance 2 give 0.4.
		double f = length == 0 ? 0 : distance / length;
		// Writes into the caller's point when one is given, and allocates a new point otherwise.
		Point p = out != null ? out : new Point();
		// z is interpolated with the same fraction, although that fraction comes from the planar
		// length.
		p.setLocation(from.x + (to.x - from.x) * f, from.y + (to.y - from.y) * f, from.z + (to.z - from.z) * f);
		return p;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + left + " - " + right;
	}

	@Override
	public Point getLeft() {
		return left;
	}

	@Override
	public Point getRight() {
		return right;
	}
}
