package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Path3D;
import com.miremex.engine.Point;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.StringJoiner;

/**
 * Curve as an abstraction of shape consisting of lines and circular
 * arcs.
 */
@MireMexInternalAPI
public abstract class CircularCurve extends AbstractNetworkCurve<MarkupSegment> {
	private static final long serialVersionUID = 4318663022525303660L;

	/**
	 * These shapes are built on first use and then reused; they are transient, so they are rebuilt
	 * after deserialization.
	 */
	private transient Path3D path3D = null;
	@Deprecated
	private transient Path2D path2D;
	@Deprecated
	private transient Rectangle2D bounds;

	public void startDrawing(double dX, double dY, double dZ) {
		ensureNotInitialized();
		// first 3 elements hold the begin point
		cumulativeLengths = new double[] { dX, dY, dZ };
	}

	@Override
	public void startDrawing(Point pt) {
		startDrawing(pt.x, pt.y, pt.z);
	}

	/**
	 * Draws line segment initial begin-point and new segment's end-point.
	 * 
	 * @param dX
	 * @param dY
	 * @param dZ
	 */
	public void lineTo(double dX, double dY, double dZ) {
		ensureNotInitialized();

		// The segment is registered through addSegment2 before its end is set and it is
		// initialized. It is appended to segments only after initialization.
		MarkupSegmentLine lineTo = new MarkupSegmentLine();
		addSegment2(lineTo);
		lineTo.setEnd(dX, dY, dZ);
		lineTo.initialize();
		segments.add(lineTo);
	}

	@Override
	public void lineTo(Point pt) {
		lineTo(pt.x, pt.y, pt.z);
	}

	/**
	 * Draws circular arc with start point being the end of the preceding segment,
	 * end point.
	 * 
	 * @param dX
	 * @param dY
	 * @param dZ
	 * @param angleStart
	 * @param angleEnd
	 * @param radius
	 */
	public void arcTo(double dX, double dY, double dZ, double angleStart, double angleEnd, double radius) {
		ensureNotInitialized();
		MarkupSegmentArc arcTo = new MarkupSegmentArc();
		addSegment2(arcTo);
		arcTo.setEnd(dX, dY, dZ);
		arcTo.setAngles(angleStart, angleEnd, radius);
		arcTo.initialize();
		segments.add(arcTo);
	}

	/**
	 * Returns Point which represents a position on this curve at the specified
	 * offset from the start of the curve.
	 * <p>
	 * The {@link LengthUnits#PIXEL PIXEL} units are used.
	 * 
	 * @param offset
	 * @param p      Optional - if {@code null} new object will be created.
	 */
	public final Point getPointAtOffset(double offset, Point p) {
		if (p == null)
			p = new Point();
		locateAtOffset(offset, p);
		return p;
	}

	public double getNearestPoint(double px, double py, double pz, Point nearestPoint) {
		return getNearestPoint(new Point(px, py, pz), nearestPoint);
	}

	public double getNearestPoint(double px, double py, Point nearestPoint) {
		ensureInitialized();

		// With no segments, the result is positive infinity and nearestPoint is left unchanged. On
		// equal distances the earlier segment wins because the comparison is strict.
		double result = Double.POSITIVE_INFINITY;
		Point p = new Point();

		for (MarkupSegment mSeg : segments) {
			final double dist = mSeg.getNearestPoint(px, py, p);
			if (dist < result) {
				result = dist;
				nearestPoint.setLocation(p);
			}
		}
		return result;
	}

	public Path3D toPath3D() {
		if (path3D == null) {
			ensureInitialized();

			// The path is anchored at the origin. Its points are the start of every segment plus
			// the end of the last one, so 3 segments give 4 points.
			path3D = new Path3D() {

				@Override
				public double getZOffset() {
					return 0;
				}

				@Override
				public double getX() {
					return 0;
				}

				@Override
				public double getY() {
					return 0;
				}

				@Override
				public double getZ() {
					return 0;
				}

				@Override
				public int getNPoints() {
					return segments.size() + 1;
				}

				@Override
				public double getPointDx(final int index) {
					if (index < segments.size()) {
						return segments.get(index).getStartX();
					} else {
						return segments.get(segments.size() - 1).getEndX();
					}
				}

				@Override
				public double getPointDy(final int index) {
					if (index < segments.size()) {
						return segments.get(index).getStartY();
					} else {
						return segments.get(segments.size() - 1).getEndY();
					}
				}

				@Override
				public double getPointDz(final int index) {
					if (index < segments.size()) {
						return segments.get(index).getStartZ();
					} else {
						return segments.get(segments.size() - 1).getEndZ();
					}
				}
			};
		}
		return path3D;
	}

	public Path2D getPath2D() {
		Path2D res = path2D;
		if (res == null) {
			ensureInitialized();

			// Even-odd winding is used. The path moves to the first segment's start, then each
			// segment appends itself.
			res = new Path2D.Float(Path2D.WIND_EVEN_ODD);
			if (!segments.isEmpty()) {
				MarkupSegment firstSegment = segments.get(0);
				res.moveTo(firstSegment.getStartX(), firstSegment.getStartY());
			}
			for (MarkupSegment mSeg : segments) {
				mSeg.addTo(res);
			}
			path2D = res;
		}
		return res;
	}

	@Deprecated
	public Rectangle2D getBounds() {
		Rectangle2D res = bounds;
		if (res == null) {
			bounds = res = getPath2D().getBounds2D();
		}
		return res;
	}

	/**
	 * The result has the form "M x y " followed by each segment's type, plus "Z" when the curve is
	 * closed. An open curve with no segments gives "".
	 */
	String buildSvgPath() {
		ensureInitialized();

		StringBuilder sb = new StringBuilder("");

		if (!segments.isEmpty()) {
			MarkupSegment firstSeg = segments.get(0);
			sb.append("M").append(SVGUtils.svgNumberFormat(firstSeg.getStartX())).append(" ")
					.append(SVGUtils.svgNumberFormat(firstSeg.getStartY())).append(" ");
		}

		for (MarkupSegment seg : segments) {
			sb.append(seg.getSegmentType());
		}
		if (isClosed())
			sb.append("Z");

		return sb.toString();
	}

	/** for 3d animation */
	String buildSegmentString() {
		ensureInitialized();
		StringJoiner result = new StringJoiner(":");
		for (MarkupSegment seg : segments)
			result.add(seg.getSegmentLabel());
		return result.toString();
	}

}
