package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ExceptionFactory;

import java.awt.Shape;
import java.util.List;

/**
 * Common class for markup domain segments.
 */
public abstract class MarkupSegment extends AbstractMarkupSegment implements HasBoundingRectangle {
    private static final long serialVersionUID = -522151451075222264L;

    // Start and end points of segments
    double startX, startY, startZ;
    double endX, endY, endZ;

    // Cached value for the length of segment in 2D
    protected double cachedLength2D = -1;

    /**
     * Coordinates stay at zero until setStart and setEnd are called.
     */
    MarkupSegment() {
    }

    MarkupSegment(double startX, double startY, double startZ, double endX, double endY, double endZ) {
        this.startX = startX;
        this.startY = startY;
        this.startZ = startZ;
        this.endX = endX;
        this.endY = endY;
        this.endZ = endZ;
    }

    /**
     * Set start coordinates of the segment
     */
    public final void setStart(double x, double y, double z) {
        // Coordinates may only change before initialization, so the cached lengths stay consistent
        // with them.
        ensureNotInitialized();
        startX = x;
        startY = y;
        startZ = z;
    }

    @Override
    public final void setStart(Point start) {
        setStart(start.x, start.y, start.z);
    }

    @Override
    public final void setStartNextTo(IMarkupSegment previous) {
        // The previous segment must be a MarkupSegment, or the cast throws ClassCastException.
        MarkupSegment prevSegment = (MarkupSegment) previous;
        setStart(prevSegment.endX, prevSegment.endY, prevSegment.endZ);
    }

    @Override
    public final Point getStart(Point result) {
        // A null result allocates a new Point; otherwise the caller's instance is overwritten and
        // returned.
        if (result == null) {
            result = new Point();
        }

        result.setLocation(startX, startY, startZ);
        return result;
    }

    /**
     * Set end coordinates of the segment
     */
    public final void setEnd(double x, double y, double z) {
        // Same rule as setStart: the end is fixed once the segment is initialized.
        ensureNotInitialized();
        endX = x;
        endY = y;
        endZ = z;
    }

    @Override
    public final void setEnd(Point end) {
        setEnd(end.x, end.y, end.z);
    }

    @Override
    public final Point getEnd(Point result) {
        if (result == null) {
            result = new Point();
        }

        result.setLocation(endX, endY, endZ);
        return result;
    }

    /**
     * Get X coordinate of segment's start point
     */
    public final double getStartX() {
        return startX;
    }

    /**
     * Get Y coordinate of segment's start point
     */
    public final double getStartY() {
        return startY;
    }

    /**
     * Get Z coordinate of segment's start point
     */
    public final double getStartZ() {
        return startZ;
    }

    /**
     * Get X coordinate of segment's end point
     */
    public final double getEndX() {
        return endX;
    }

    /**
     * Get Y coordinate of segment's end point
     */
    public final double getEndY() {
        return endY;
    }

    /**
     * Get Z coordinate of segment's end point
     */
    public final double getEndZ() {
        return endZ;
    }

    /**
     * Get the position at the given distance from the start of the segment
     *
     * @param offset distance from the start, must be within segment's length range
     * @param result Position instance to use for the result
     * @return point at the given distance
     */
    public final Position getPositionAtOffset(double offset, Position result) {
        // A tolerance of 0.0001 on each side absorbs rounding error. For a length of 10, an offset
        // of 10.00005 is accepted but 10.0002 throws.
        if (offset < -0.0001 || offset > length() + 0.0001) {
            throw ExceptionFactory.newError("Offset (%s) is out of range [0..%s]", new Object[]{offset, length()});
        }

        // A null result allocates a new Position; otherwise the given instance is filled in.
        if (result == null) {
            result = new Position();
        }

        locateAtOffset(offset, result);
        return result;
    }

    final boolean isEndAtStartOf(MarkupSegment segment) {
        // Uses exact equality with no tolerance, so only segments whose coordinates match exactly,
        // such as those joined by setStartNextTo, count as connected.
        if (endX == segment.startX && endY == segment.startY && endZ == segment.startZ) {
            return true;
        }
        return false;
    }

    /**
     * Get the distance from the given point to this segment (shape of it is considered), squared
     */
    @Override
    public abstract double getDistanceSq(double x, double y);

    /**
     * Return the a point on the segment nearest to the given 3D location
     *
     * @param x      source point X coordinate
     * @param y      source point Y coordinate
     * @param z      source point Z coordinate
     * @param result an instance to store the result into
     * @return the offset of this point from the start of the segment
     */
    public abstract double getNearestPoint(double x, double y, double z, Point result);

    /**
     * Return the a point on the segment nearest to the given 2D location
     *
     * @param x      source point X coordinate
     * @param y      source point Y coordinate
     * @param result an instance to store the result into
     * @return the offset of this point from the start of the segment
     */
    public abstract double getNearestPoint(double x, double y, Point result);

    @Override
    public double getNearestPoint(Point point, Point result) {
        return getNearestPoint(point.x, point.y, point.z, result);
    }

    /**
     * Get the distance from the given point to this segment (3D), squared.
     */
    public abstract double getDistanceSq(double x, double y, double z);

    @Override
    public double getDistanceSq(Point point) {
        return getDistanceSq(point.x, point.y, point.z);
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public final double length() {
        return super.length();
    }

    /**
     * Get length of segment mapped to the base (2D) plane, in pixels.
     */
    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public final double length2D() {
        // Returns the cached field directly, so the value is only meaningful after initialization
        // has run; before that it still holds -1.
        ensureInitialized();
        return cachedLength2D;
    }

    /**
     * Get offset on this segment in real 3D, corresponding to the given offset in segment's 2D representation.
     */
    @MireMexInternalAPI
    public double getOffsetFrom2D(double offset2D) {
        // Scales the 2D offset by the ratio of 3D to 2D length. For a length of 5 and a 2D length
        // of 4, an offset2D of 2 gives 2.5. With a 2D length of zero, the double division yields
        // NaN or Infinity instead of throwing.
        return offset2D * length() / length2D();
    }

    /**
     * Convert this segment to list of Shapes.
     */
    public abstract List<Shape> convertToShapes();

    abstract String getSegmentType();

    abstract String getSegmentLabel();
}
