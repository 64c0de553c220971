/*
 * Straight segment of a markup path between two 3D points. initialize derives a 3D unit direction,
 * an XY-plane unit direction, both lengths and the heading and pitch angles, and the geometric
 * queries then read those cached fields. Positions along the segment are the start plus the 3D
 * direction times the offset. Nearest-point and distance queries project onto the 2D or 3D
 * direction and clamp to the ends. The remaining methods export the segment as an AWT line, a
 * bounding rectangle, an SVG lineto command or a label.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

final public class MarkupSegmentLine extends MarkupSegment {
	private static final long serialVersionUID = -8638921250218870731L;

	/**
	 * Unit direction of the segment in 3D, filled by initialize; it stays zero after the
	 * no-argument constructor until initialize runs.
	 */
	private double dirX;
	private double dirY;
	private double dirZ;
	/**
	 * Heading in the XY plane in radians from atan2, plus the pitch; both are copied unchanged
	 * into every Position this segment produces.
	 */
	private double rotation;
	private double verticalRotation;
	/**
	 * Direction projected onto the XY plane and divided by the 2D length, so 2D projections ignore
	 * Z entirely.
	 */
	private double unitX;
	private double unitY;

	public MarkupSegmentLine(double startX, double startY, double startZ,
			double endX, double endY, double endZ) {
		super(startX, startY, startZ, endX, endY, endZ);
		// Derives the cached directions and lengths at once, so a zero-length segment throws
		// during construction.
		initialize();
	}

	/**
	 * Leaves coordinates and derived fields at zero; initialize must run before queries that
	 * depend on them.
	 */
	public MarkupSegmentLine() {
	}

	/* (non-Javadoc)
	 * @see com.miremex.engine.markup.MarkupSegment#locateAtOffset(double, com.miremex.engine.Point)
	 */
	@Override
	void locateAtOffset(double offsetFromPathStart, Point point) {
		// The offset is measured along the 3D length, so an offset equal to cachedLength lands
		// exactly on the end point; it is not clamped, so offsets outside the segment extrapolate
		// along the line.
		point.x = startX + dirX * offsetFromPathStart;
		point.y = startY + dirY * offsetFromPathStart;
		point.z = startZ + dirZ * offsetFromPathStart;
	}

	@Override
	void locateAtOffset(double offsetLengthUnits, Position position) {
		// Fills the coordinates through the Point overload, then adds the heading and pitch, which
		// are the same everywhere on a straight line.
		locateAtOffset(offsetLengthUnits, (Point) position);
		position.rotation = rotation;
		position.verticalRotation = verticalRotation;
	}

	@Override
	public Position getStart(Position position) {
		// Creates a Position when null is passed, so callers can either reuse an instance or get a
		// new one.
		if (position == null)
			position = new Position();
		position.setPosition(startX, startY, startZ, rotation, verticalRotation);
		return position;
	}

	@Override
	public Position getEnd(Position position) {
		if (position == null)
			position = new Position();
		position.setPosition(endX, endY, endZ, rotation, verticalRotation);
		return position;
	}

	@Override
	public final void initialize() {
		// dirX and unitX start as the same raw difference; dividing them by the 3D and 2D lengths
		// below turns them into different unit vectors.
		dirX = endX - startX;
		unitX = dirX;
		dirY = endY - startY;
		unitY = dirY;
		dirZ = endZ - startZ;
		//compute 2d length first
		cachedLength2D = Utilities.getLength(dirX, dirY);
		// Avoids the 3D square root for flat segments; for (0,0,0)-(3,4,12) the 2D length is 5 and
		// the 3D length is 13.
		cachedLength = dirZ != 0 ? Utilities.getLength(dirX, dirY, dirZ) : cachedLength2D;
		// The negated comparison also rejects a NaN length.
		if(!(cachedLength > 0))
			throw ExceptionFactory.createException("Segment should have non-zero length: " + toString());
		dirX /= cachedLength;
		dirY /= cachedLength;
		dirZ /= cachedLength;
		// For a purely vertical segment cachedLength2D is zero, so these become 0/0, which is NaN.
		unitX /= cachedLength2D;
		unitY /= cachedLength2D;
		// For (0,0,0)-(3,4,12) rotation is atan2(4/13, 3/13) and verticalRotation is -asin(12/13),
		// so a rising segment gets a negative pitch.
		rotation = Math.atan2(dirY, dirX);
		verticalRotation = -Math.asin(dirZ);
	}

	@Override
	public double getNearestPoint(double x, double y, Point point) {
		//2d distance don't care about z
		ensureInitialized();
		double wx = x - startX; // vector from start to given point
		double wy = y - startY;
		// Distance from the start along the plan view of the segment; it is clamped to the start
		// below zero and to the end beyond the 2D length. For (0,0)-(10,0) and point (4,3), offset
		// 4 gives nearest (4,0) and returns 9.
		double offset = wx * unitX + wy * unitY;
		if (offset <= 0) {
			// Only x and y of the output point are written; its z keeps whatever it held before.
			point.x = startX;
			point.y = startY;
		} else if (offset >= cachedLength2D) {
			point.x = endX;
			point.y = endY;
		} else {
			point.x = startX + offset * unitX;
			point.y = startY + offset * unitY;
		}
		return Utilities.getDistanceSq(x, y, point.x, point.y);
	}

	@Override
	public double getDistanceSq(double x, double y) {
		ensureInitialized();
		double tx = x - startX; // vector from start to given point
		double ty = y - startY;
		double x2, y2;
		// r projects the point from the start; if it is not positive the start is nearest and the
		// full squared length of t is returned. Otherwise t is re-measured from the end, and a
		// non-positive r means the end is nearest. For (0,0)-(10,0) and point (4,3), r is first 4,
		// then t=(6,-3) and r=6, so d=45-36=9.
		double r = tx * unitX + ty * unitY;
		if (r <= 0.0) {
			x2 = 0;
		} else {
			tx = endX - x;
			ty = endY - y;
			r = tx * unitX + ty * unitY;
			if (r <= 0.0) {
				x2 = 0;
			} else {
				x2 = r * r;
			}
		}
		double d = Utilities.getLengthSq(tx, ty) - x2;
		// Rounding can push the subtraction slightly below zero.
		if (d < 0.0)
			d = 0;
		return d;
	}

	@Override
	public double getNearestPoint(double x, double y, double z, Point point) {
		ensureInitialized();
		double wx = x - startX; // vector from start to given point
		double wy = y - startY;
		double wz = z - startZ;
		// Projection onto the 3D direction, clamped against the 3D length rather than the 2D one.
		double offset = wx * dirX + wy * dirY + wz * dirZ;
		if (offset <= 0) {
			point.x = startX;
			point.y = startY;
			point.z = startZ;
		} else if (offset >= cachedLength) {
			point.x = endX;
			point.y = endY;
			point.z = endZ;
		} else {
			point.x = startX + offset * dirX;
			point.y = startY + offset * dirY;
			point.z = startZ + offset * dirZ;
		}
		return Utilities.getDistanceSq(x, y, z, point.x, point.y, point.z);
	}

	/**
	 * Returns the squared distance from the given point to the line through this segment.
	 */
	@Override
	public double getDistanceSq(double x, double y, double z) {
		ensureInitialized();
		double tx = x - startX; // vector from start to given point
		double ty = y - startY;
		double tz = z - startZ;
		// The squared projection is removed from the squared length of t with no clamping to the
		// ends, which gives the perpendicular distance to the infinite line.
		double x2 = Utilities.sqr(tx * dirX + ty * dirY + tz * dirZ);
		double d = Utilities.getLengthSq(tx, ty, tz) - x2;
		if (d < 0)
			d = 0;
		return d;
	}

	@Override
	public double getNearestPointOnRay2D(double x1, double y1, double x2, double y2, Point outPoint) {
		// straight forward algorithm with possible precision issues with computation of intersection point

		// if ray does not cross the segment
		if (!Utilities.isRayIntersectingSegment(x1, y1, x2, y2, startX, startY, endX, endY)) {
			// -1 signals that the ray misses the segment; every other return value is a squared
			// distance.
			return -1;
		}

		// A vertical segment or ray makes this division produce an infinite slope, which is
		// handled below.
		double a1 = dirY / dirX; // k,b -- line through this segment
		double a2 = (y2 - y1) / (x2 - x1); // k,b -- line of this ray
		// slopes of vertical lines are infinite: replace them with a huge finite value
		final double HUGE = 1E25D;
		// Replacing infinite slopes with ±1E25 keeps the intercepts and the crossing formula
		// finite.
		if (a1 == Double.POSITIVE_INFINITY)
			a1 = HUGE;
		if (a1 == Double.NEGATIVE_INFINITY)
			a1 = -HUGE;
		if (a2 == Double.POSITIVE_INFINITY)
			a2 = HUGE;
		if (a2 == Double.NEGATIVE_INFINITY)
			a2 = -HUGE;

		double b1 = startY - a1 * startX;
		double b2 = y1 - a2 * x1;

		// Equal slopes after a confirmed intersection mean the ray runs along the segment. If the
		// ray start lies inside the segment it is the answer with distance 0; otherwise the nearer
		// end point is returned.
		if (a1 == a2) { // parallel, overlapping
			// distance from (x1, y1) to (this.startX, this.startY)
			double distToLower = Utilities.getDistanceSq(x1, y1, startX, startY);
			// distance from (x1, y1) to (this.endX, this.endY)
			double distToUpper = Utilities.getDistanceSq(x1, y1, endX, endY);

			// segment vector
			double sx = endX - startX;
			double sy = endY - startY;

			// scalar multiplication
			double scalarMultiplication = (x1 - startX) * sx + (y1 - startY) * sy;
			// The dot product lies between 0 and the squared segment length exactly when the ray
			// start projects inside the segment.
			if (scalarMultiplication >= 0 && scalarMultiplication <= Utilities.getLengthSq(sx, sy)) { // ray start lies between segment's ends
				outPoint.setLocation(x1, y1);
				return 0.0D;
			} else {
				if (distToLower <= distToUpper) {
					outPoint.setLocation(startX, startY);
					return distToLower;
				} else {
					outPoint.setLocation(endX, endY);
					return distToUpper;
				}
			}
		} else { // standard case
			// find the x-coordinate of intersection
			double crossX = (b2 - b1) / (a1 - a2);
			outPoint.x = crossX;
			// Y is evaluated on whichever line has the larger x-extent.
			if (Math.abs(endX - startX) > Math.abs(x2 - x1)) { // segment has the larger x-extent
				outPoint.y = a1 * crossX + b1;
			} else { // ray has the larger x-extent
				outPoint.y = a2 * crossX + b2;
			}
			return Utilities.getDistanceSq(x1, y1, outPoint.x, outPoint.y);
		}

	}

	@Override
	public double getOffsetOfPoint(double x, double y) {
		// Guards the division below; because it reads cachedLength2D directly, a segment that was
		// never initialized returns 0.
		if (cachedLength2D <= 0)
			return 0;
		double wx = x - startX;
		double wy = y - startY;
		double offset = Utilities.limit(0, wx * unitX + wy * unitY, cachedLength2D);
		// Along a straight line the 2D and 3D distances grow in proportion, so the 2D offset is
		// rescaled; for (0,0,0)-(3,4,12) and point (3,4), offset 5 becomes 13.
		offset = offset / cachedLength2D * cachedLength;
		return offset;
	}

	@Override
	public void addTo(Path2D path2D) {
		// Only the end is appended, so the path must already stand at this segment's start, for
		// example at the previous segment's end.
		path2D.lineTo(endX, endY);
	}

	@Override
	public String toString() {
		return "("+startX + ", " + startY + ", " + startZ + ")-line-("+endX + ", " + endY + ", " + endZ+")";
	}

	@Override
	public List<Shape> convertToShapes() {
		List<Shape> list = new ArrayList<>();
		list.add(new Line2D.Double(startX, startY, endX, endY));
		return list;
	}

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		double left = Math.min(startX, endX);
		double right = Math.max(startX, endX);
		// Top takes the smaller Y and bottom the larger; Z is ignored.
		double top = Math.min(startY, endY);
		double bottom = Math.max(startY, endY);
		return new BoundingRectangle(left, top, right, bottom);
	}

	@Override
	String getSegmentType() {
		StringBuilder sb = new StringBuilder();
		// The lineto command carries only the end point, matching addTo; the start comes from the
		// preceding command.
		sb.append("L ");
		sb.append(SVGUtils.svgNumberFormat(endX)); sb.append(" ");
		sb.append(SVGUtils.svgNumberFormat(endY)); sb.append(" ");
		return sb.toString();
	}

	/**
	 * Returns label that can be appended to path's meta-information to depict the underlying segment,
	 * in the form "l(startX,-startY,startZ,endX,-endY,endZ)".
	 */
	@Override
	String getSegmentLabel() {
		return String.format("l(%s,%s,%s,%s,%s,%s)",
				SVGUtils.svgNumberFormat(startX),
				SVGUtils.svgNumberFormat(-startY),
				SVGUtils.svgNumberFormat(startZ),
				SVGUtils.svgNumberFormat(endX),
				SVGUtils.svgNumberFormat(-endY),
				SVGUtils.svgNumberFormat(endZ));
	}
}
