package com.miremex.ui;

/**
 * An arc of a curved segment: its centre ({@link #j}, {@link #c}), radius {@link #e} and arc
 * angle {@link #m} in degrees (about 0 for an arc of no length).
 */
public class fkn {

	public final double j;
	public final double c;
	public final double e;
	public final double m;

	public fkn(RoadArcSegment arc) {
		this.j = arc.centerX;
		this.c = arc.centerY;
		this.e = arc.radius;
		this.m = arc.arcAngle;
	}
}
