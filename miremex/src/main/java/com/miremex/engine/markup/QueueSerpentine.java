/*
 * Turns a queue path into a belt-barrier lane: the exceeded-queue policy is always
 * crowd-round-at-the-end, and a width and a barrier color are added. The SVG descriptions build
 * two fence lines by offsetting the curve's segments by half the width to each side. Unlike the
 * base class, addSegment does not check for z 0, and this also covers segments given to the
 * constructors.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;

/**
 * A queue path shown with belt barriers (fences) on both sides. Its exceeded queue policy is
 * {@link ExceededQueuePolicy#EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END}.
 */
public class QueueSerpentine extends QueuePath {
	private static final long serialVersionUID = 8277364998181385320L;

	/**
	 * Distance between the two fences; each fence sits half of it from the centre line, 12.5 with
	 * the default.
	 */
	private double width = 25.;
	private Color beltBarrierColor = UtilitiesColor.peru;

	public QueueSerpentine() {
		// With no arguments: unlimited capacity and
		// EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END.
		super(ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END);
	}

	public QueueSerpentine(double width, Color beltBarrierColor, MarkupSegment... segment) {
		super(ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END, segment);
		this.width = width;
		this.beltBarrierColor = beltBarrierColor;
	}

	public QueueSerpentine(int capacity, double width, Color beltBarrierColor, MarkupSegment... segment) {
		super(capacity, ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END, segment);
		this.width = width;
		this.beltBarrierColor = beltBarrierColor;
	}

	@Override
	void setOwner(ServiceWLine<?> owner) {
		super.setOwner(owner);
	}

	@Override
	void initializeCurve() {
		super.initializeCurve();
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public Color getBeltBarrierColor() {
		return beltBarrierColor;
	}

	public void setBeltBarrierColor(Color beltBarrierColor) {
		this.beltBarrierColor = beltBarrierColor;
	}

	@Override
	public void addSegment(MarkupSegment seg) {
		curve.addSegment(seg);
	}

	@Override
	String describeSvg() {
		// The base "queue-path:" section comes first, then "|" and the fence sections.
		StringBuilder sb = new StringBuilder(super.describeSvg()).append("|");
		// The fences are offset by -width/2 and +width/2; with width 25 that is -12.5 for the left
		// fence and 12.5 for the right.
		List fenceSegsLeft = MarkupGeometry.offsetSegments(curve.segments, -width / 2);
		List fenceSegsRight = MarkupGeometry.offsetSegments(curve.segments, width / 2);
		sb.append("fence-path-left:").append(MarkupGeometry.toSvgPath(fenceSegsLeft)).append("|");
		sb.append("fence-path-right:").append(MarkupGeometry.toSvgPath(fenceSegsRight)).append("|");
		sb.append("fence-color:").append(SVGUtils.svgColor(beltBarrierColor));
		return sb.toString();
	}

	@Override
	String describe3dSvg() {
		// Starts empty, because the base 3D description is null; the result ends with a trailing
		// "|".
		StringBuilder sb = new StringBuilder("");
		List fenceSegsLeft = MarkupGeometry.offsetSegments(curve.segments, -width / 2);
		List fenceSegsRight = MarkupGeometry.offsetSegments(curve.segments, width / 2);
		sb.append("3d-fence-path-left:").append(MarkupGeometry.to3dSvgPath(fenceSegsLeft)).append("|");
		sb.append("3d-fence-path-right:").append(MarkupGeometry.to3dSvgPath(fenceSegsRight)).append("|");
		return sb.toString();
	}
}
