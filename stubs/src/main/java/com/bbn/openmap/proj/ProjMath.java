/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.ProjMath (OpenMap is not served by a registry): the
 * scale computation this program calls.
 */
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;

public final class ProjMath {

	private ProjMath() {
	}

	/**
	 * The scale at which the box with corners ll1 and ll2 just fits the projection's view: the
	 * projection's scale times the larger of the box's width and height over the view's.
	 */
	public static float getScale(Point2D ll1, Point2D ll2, Projection projection) {
		Point2D p1 = projection.forward(ll1.getY(), ll1.getX());
		Point2D p2 = projection.forward(ll2.getY(), ll2.getX());
		double dx = Math.abs(p2.getX() - p1.getX()) / Math.max(1, projection.getWidth());
		double dy = Math.abs(p2.getY() - p1.getY()) / Math.max(1, projection.getHeight());
		return (float) (projection.getScale() * Math.max(dx, dy));
	}
}
