package com.miremex.ui;

/**
 * An arc of a curved segment: its centre ({@link #centerX}, {@link #centerY}), radius
 * {@link #radius} and arc angle {@link #arcAngle} in degrees (about 0 for an arc of no length).
 */
public class SegmentArc {

	public final double centerX;
	public final double centerY;
	public final double radius;
	public final double arcAngle;

	public SegmentArc(RoadArcSegment arc) {
		this.centerX = arc.centerX;
		this.centerY = arc.centerY;
		this.radius = arc.radius;
		this.arcAngle = arc.arcAngle;
	}
}
