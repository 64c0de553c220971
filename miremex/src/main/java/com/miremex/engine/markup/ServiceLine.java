package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

/**
 * Line for {@link ServiceWLine} with pre-calculated length and utility methods for offset vs position transformations.
 */
public class ServiceLine extends ServiceUnit<QueuePath> implements HasBoundingRectangle {
    private static final long serialVersionUID = -1827383159507941207L;

    /**
     * Creates line for {@link ServiceWLine}
     *
     * @param x Line origin x
     * @param y Line origin y
     * @param dx Direction vector x
     * @param dy Direction vector y
     *
     * @see #ServiceLine(double, double, double, double, ServiceQueueChoicePolicy)
     */
    public ServiceLine(double x, double y, double dx, double dy) {
        this(x, y, dx, dy, null);
    }

    /**
     * Creates line for {@link ServiceWLine}
     *
     * @param x Line origin x
     * @param y Line origin y
     * @param dx Direction vector x
     * @param dy Direction vector y
     * @param queueChoicePolicy policy which is used to select the queue
     *
     * @see #ServiceLine(double, double, double, double)
     */
    public ServiceLine(double x, double y, double dx, double dy, ServiceQueueChoicePolicy queueChoicePolicy) {
        // Orientation is the angle of (dx, dy). For example, dx=0 and dy=2 give pi/2 and length 2.
        super(x, y, Math.atan2(dy, dx), queueChoicePolicy);
        this.endX = x + dx;
        this.endY = y + dy;
        this.lineLength = Utilities.getLength(dx, dy);
        // The negated test rejects a NaN length as well as a zero length.
        if (!(lineLength > 0)) {
            throw ExceptionFactory.createException(ErrorMessages.NON_POSITIVE_LENGTH);
        }
    }

    @Override
    boolean isPoint() {
        return false;
    }

    @Override
    void hook() {
        super.hook();
        // Start z is set by the super call and end z by this line. Both stay 0 until the unit is
        // hooked.
        endZ = ((ServiceBase<?, ?>) owner).getLevel().getZ(endX, endY);
    }

    /**
     * endZ is not final because it is known only in hook, after construction.
     */
    final double endX;
    final double endY;
    double endZ;
    final double lineLength;

    public double getStartX() {
        return x;
    }

    public double getStartY() {
        return y;
    }

    public double getStartZ() {
        return z;
    }

    public double getForwardOrientation() {
        return orientation;
    }

    public double getEndX() {
        return endX;
    }

    public double getEndY() {
        return endY;
    }

    public double getEndZ() {
        return endZ;
    }

    /**
     * atan2 yields -pi..pi, so this value lies in 0..2*pi.
     */
    public double getReverseOrientation() {
        return orientation + Math.PI;
    }

    /**
     * Position at the start of the line which corresponds to offset 0. Orientation corresponds to
     * <code>travelDirection=line_direction</code>.
     */
    public Position getForwardStartPosition(Position out) {
        if (out == null) out = new Position();
        out.setLocation(x, y, z);
        out.rotation = orientation;
        out.verticalRotation = Double.NaN;
        return out;
    }

    /**
     * Position at the end of the line which corresponds to offset <code>length</code>. Orientation corresponds
     * to <code>travelDirection=line_direction+pi</code>.
     */
    public Position getReverseStartPosition(Position out) {
        if (out == null) out = new Position();
        out.setLocation(endX, endY, endZ);
        out.rotation = getReverseOrientation();
        out.verticalRotation = Double.NaN;
        return out;
    }

    /**
     * Calculates the position that corresponds to a point on the line at the given arclength offset from the line start with
     * <code>travelDirection=line_direction</code>.<br>
     * <br>
     * No absolute bounds checking is performed, however the position is interpolated between the start and end points of the line.
     *
     * @param offset Offset from the line start.
     * @param out An optional output. If not <code>null</code>, this object is changed and returned.
     */
    public Position getForwardPositionByOffset(double offset, Position out) {
        if (out == null) out = new Position();
        // Fraction of the line: offset 3 on a line of length 4 gives 0.75. Offsets outside
        // 0..length give points beyond the ends.
        double weight = offset / lineLength;
        out.setLocation(
                x + weight * (endX - x),
                y + weight * (endY - y),
                z + weight * (endZ - z)
        );
        out.rotation = orientation;
        out.verticalRotation = Double.NaN;
        return out;
    }

    /**
     * Calculates the position that corresponds to a point on the line at the given arclength offset from the line start with
     * <code>travelDirection=line_direction+pi</code>.<br>
     * <br>
     * No absolute bounds checking is performed, however the position is interpolated between the end and start points of the line.
     *
     * @param offset Offset from the line end.
     * @param out An optional output. If not <code>null</code>, this object is changed and returned.
     */
    public Position getReversePositionByOffset(double offset, Position out) {
        if (out == null) out = new Position();
        double weight = offset / lineLength; // Relative offset from the end of this line to the given offset
        // Offset 0 gives the end point and offset length gives the start point.
        out.setLocation(
                endX + weight * (x - endX),
                endY + weight * (y - endY),
                endZ + weight * (z - endZ)
        );
        out.rotation = getReverseOrientation();
        out.verticalRotation = Double.NaN;
        return out;
    }

    /**
     * Length of queue line.
     *
     * @return Length of queue line.
     */
    public double length() {
        return lineLength;
    }

    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        BoundingRectangle rect = new BoundingRectangle();
        // Both end points are enough to bound a straight segment.
        rect.add(x, y);
        rect.add(endX, endY);
        return rect;
    }

    @Override
    String describe() {
        String result = super.describe();
        // Assumes the owner is a ServiceWLine. Any other owner throws ClassCastException here.
        ServiceWLine parent = (ServiceWLine) owner;
        return result + " type:line length:" + (float) lineLength
                + " bidirectional:" + parent.isBidirectional();
    }

}
