package com.miremex.libraries.modules.core;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.IMarkupSegment;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.NetworkPort;
import com.miremex.engine.markup.Path;

public final class CoreMarkupUtils {

	private static final double EPSILON = 0.0001;

	private CoreMarkupUtils() {
	}

	/**
	 * Computes the path offset nearest to the given point
	 */
	public static double getOffsetOfPoint(IPath<?> path, Point point, LengthUnits outUnits) {
		double minDistance = Double.POSITIVE_INFINITY;
		double minTs = 0;
		double baseTs = 0;
		Point nearest = new Point();
		for (int i = 0; i < path.getSegmentCount(); ++i) {
			IMarkupSegment segment = path.getSegment(i);
			double distance = segment.getNearestPoint(point, nearest);
			if (distance < minDistance) {
				minDistance = distance;
				minTs = baseTs + segment.getOffsetOfPoint(nearest.x, nearest.y);
			}
			baseTs += segment.length();
		}
		return path.getSpace().getScale().toLengthUnits(minTs, outUnits);
	}

	public static Position getPositionAtOffset(IPath path, double offset, LengthUnits outUnits) {
		return getPositionAtOffset(path, offset, outUnits, null);
	}

	/**
	 * Similar to {@link IPathBase#getPositionAtOffset(double, LengthUnits, Position)} but allows getting position
	 * outside the path via linear extrapolation.
	 *
	 */
	public static Position getPositionAtOffset(IPath path, double offset, LengthUnits ts, Position out) {
		// Positions outside 0..length are read at a clamped offset just inside the path, then
		// pushed along its heading by the overshoot.
		double length = path.length(ts);
		double clampOffset = clampOffset(offset, length);
		Position pos = path.getPositionAtOffset(clampOffset, ts, out);

		// Exact equality holds only when clampOffset left the offset unchanged, including an
		// offset equal to length.
		if (offset == clampOffset) {
			return pos;
		}

		applyConveyorRotation(pos, path, offset, ts);

		// extrapolate by offsetting the point along the rotation
		double offsetPixels = path.getSpace().toPixels(offset - clampOffset, ts);
		double rotation = pos.getRotation();
		double offsetVerticalRotation = pos.getVerticalRotation();
		// Splits the overshoot into vertical and horizontal parts by the vertical rotation. The
		// horizontal part then goes along the rotation.
		double offsetZ = offsetPixels * Math.sin(offsetVerticalRotation);
		double offsetPlane = offsetPixels * Math.cos(offsetVerticalRotation); // horizontal projection length
		pos.x += offsetPlane * Math.cos(rotation);
		pos.y += offsetPlane * Math.sin(rotation);
		pos.z += offsetZ;

		return pos;
	}

	/**
	 * Retrieve path segment located at given offset.
	 * @param path to be processed
	 * @param offset position on path
	 * @param ts units used to interpret offset. Note conversion is performed between ts and path length units. So it is preferable to use the same units for performance.
	 * @return segment located ad given offset or <code>null</code> if {@code offset} is out of path bounds
	 */
	public static MarkupSegment getSegment(Path path, double offset, LengthUnits ts) {
		// Ranges are half-open. An offset on a segment boundary belongs to the later segment, and
		// an offset equal to the total length returns null.
		double currentLength = 0;
		Agent space = path.getSpace();
		for (MarkupSegment segment : path) {
			double segmentLength = space.toLengthUnits(segment.length(), ts);
			if (offset >= currentLength && offset < currentLength + segmentLength) {
				return segment;
			}
			currentLength += segmentLength;
		}
		return null;
	}

	/**
	 * Clamps the offset into the path bounds, keeping a small margin from the path ends.
	 */
	private static double clampOffset(double offset, double length) {
		double res = offset;
		if (offset > length) {
			// Stays EPSILON inside the ends. Length 10 with offset 12 gives 9.9999, and offset -3
			// gives 0.0001. Paths shorter than EPSILON clamp to 0 or to their length.
			res = (length > EPSILON) ? (length - EPSILON) : length;
		}
		if (offset < 0) {
			res = (length < EPSILON) ? 0 : EPSILON;
		}
		return res;
	}

	/**
	 * For offsets outside a conveyor path, takes the rotation from the conveyor spur paired with the end port.
	 */
	private static void applyConveyorRotation(Position pos, IPath path, double offset, LengthUnits ts) {
		// only applies when offset is beyond path length
		if (offset <= path.length(ts) && offset >= 0) {
			return;
		}

		// if not a conveyor, no need to apply conveyor-specific rotation
		if (!(path instanceof ConveyorPath)) {
			return;
		}

		// Negative offsets extend past the source node, and larger ones extend past the target.
		INode node = (offset < 0) ? path.getSource() : path.getTarget();

		if ((node instanceof NetworkPort) && ((MarkupPort) node).getPairedPort() instanceof ConveyorSpur spur) {
			double rotation = spur.getTransition().getStartPosition().rotation;
			if (path.getSource() == node) {
				rotation += Math.PI;
			}
			pos.rotation = rotation;
		}
	}
}
