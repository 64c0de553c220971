/*
 * Holds the fixed geometry of an arc segment: the start and end points kept by the base class,
 * plus the end angles, the ratio and the per-arc values. Both public constructors lead into one
 * private constructor, which sets every field once and records in a flag which form was used.
 */
package com.miremex.engine.elements;

/**
 * The data of an arc segment: the angles at its ends and the ratio of the two arcs it is made
 * of, and, unless the simplified form is used, the centre, radius and angles of each arc
 */
public class MarkupSegmentArcDescriptor extends MarkupSegmentDescriptor {

	private static final long serialVersionUID = -3543263526331624618L;

	/**
	 * True only for the nine-argument constructor, in which case all ten per-arc fields are zero
	 * and carry no geometry.
	 */
	public final boolean simplifiedConstructor;
	public final double sAngle, eAngle, seRatio;
	public final double sArcCenterX, sArcCenterY, sArcRadius, sArcStartAngle, sArcAngle;
	public final double eArcCenterX, eArcCenterY, eArcRadius, eArcStartAngle, eArcAngle;

	public MarkupSegmentArcDescriptor(double sx, double sy, double sz, double ex, double ey, double ez,
			double sAngle, double eAngle, double seRatio) {
		// The ten trailing zeros fill the per-arc fields in the private constructor's order, start
		// arc first.
		this(true, sx, sy, sz, ex, ey, ez, sAngle, eAngle, seRatio, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	public MarkupSegmentArcDescriptor(double sx, double sy, double sz, double ex, double ey, double ez,
			double sAngle, double eAngle, double seRatio,
			double sArcCenterX, double sArcCenterY, double sArcRadius, double sArcStartAngle, double sArcAngle,
			double eArcCenterX, double eArcCenterY, double eArcRadius, double eArcStartAngle, double eArcAngle) {
		// Same argument order as the private constructor, with the flag false so the per-arc
		// values are meant to be used.
		this(false, sx, sy, sz, ex, ey, ez, sAngle, eAngle, seRatio, sArcCenterX, sArcCenterY, sArcRadius, sArcStartAngle, sArcAngle,
				eArcCenterX, eArcCenterY, eArcRadius, eArcStartAngle, eArcAngle);
	}

	private MarkupSegmentArcDescriptor(boolean simplified, double sx, double sy, double sz, double ex, double ey, double ez,
			double sAngle, double eAngle, double seRatio,
			double sArcCenterX, double sArcCenterY, double sArcRadius, double sArcStartAngle, double sArcAngle,
			double eArcCenterX, double eArcCenterY, double eArcRadius, double eArcStartAngle, double eArcAngle) {
		super(sx, sy, sz, ex, ey, ez);
		this.simplifiedConstructor = simplified;
		this.sAngle = sAngle;
		this.eAngle = eAngle;
		this.seRatio = seRatio;
		this.sArcCenterX = sArcCenterX;
		this.sArcCenterY = sArcCenterY;
		this.sArcRadius = sArcRadius;
		this.sArcStartAngle = sArcStartAngle;
		this.sArcAngle = sArcAngle;
		this.eArcCenterX = eArcCenterX;
		this.eArcCenterY = eArcCenterY;
		this.eArcRadius = eArcRadius;
		this.eArcStartAngle = eArcStartAngle;
		this.eArcAngle = eArcAngle;
	}
}
