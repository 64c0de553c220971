/*
 * Models a markup path piece as two circular arcs, a start arc and an end arc, which meet at a
 * join point, with Z changing along them. initialize turns the start and end points and the two
 * tangent angles into orientation points and asks SegmentFactory.fitArcs for the two arcs. It
 * converts their degree angles into negated radians, and computeGeometry then derives the lengths,
 * midpoints, join point and Z slopes that every query reads. locateAtOffset takes offsets along
 * the 3D length and scales them by lengthScale into 2D arc length; getOffsetOfPoint maps back the
 * same way. Nearest-point, distance and ray queries test each arc on its own and keep the better
 * result, while addTo, convertToShapes and the label methods render the arcs as Java2D shapes or
 * SVG-style strings.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.ExceptionFactory;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import static com.miremex.engine.presentation.SVGUtils.svgNumberFormat;
import static com.miremex.engine.presentation.SVGUtils.svgNumberFormatPrecise;
import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.signum;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/**
 * A markup segment made of two joined circular arcs.
 */
public final class MarkupSegmentArc extends MarkupSegment implements HasBoundingRectangle {

    private static final long serialVersionUID = -8548181700911090455L;

    /**
     * Tangent directions in radians, read only by initialize. After setAngles they change nothing
     * until initialize runs again.
     */
    private double startAngle, endAngle;
    /**
     * Scales how far the start orientation point sits from the start point in initialize; the end
     * orientation point always uses a distance of 1.
     */
    private double ratioStartToEnd;

    // properties of arcs, derived from the above values
    private double startArcCenterX, startArcCenterY;
    /** could be zero (to indicate degenerate segment) */
    private double startArcRadius;

    // angles are in radians
    private double startArcStartAngle;
    /**
     * Kept non-negative, so points along the arc are found as startArcStartAngle plus a distance
     * in radians times startArcSign.
     */
    private double startArcAngle; // absolute sweep angle
    /**
     * Holds 1, -1 or 0, as given by signum, and multiplies every angular step and the quarter-turn
     * used for headings.
     */
    private double startArcSign; // sign of the sweep direction

    // separate x, y for middle of the start path arc
    private double startMidX, startMidY;

    /**
     * Center of the end arc; the end arc starts at the join point and finishes at the segment's
     * end point.
     */
    private double endArcCenterX, endArcCenterY;

    // set to zero length to indicate degenerate segment
    private double endArcRadius;
    /**
     * Angle in radians, measured at the end arc's center, of the join point; computeGeometry
     * places joinX and joinY on this angle.
     */
    private double endArcStartAngle;
    private double endArcAngle; // absolute sweep angle
    private double endArcSign; // sign of the sweep direction
    private double endMidX, endMidY;

    /**
     * Point shared by both arcs. joinZ starts at the value linear in 2D length that
     * computeGeometry sets, but setJoinZ can move it.
     */
    protected double joinX, joinY, joinZ;
    /**
     * 2D length of the start arc alone (radius times sweep); offsets up to this value fall on the
     * start arc.
     */
    protected double startArcLength;
    /**
     * Ratio of 2D arc length to 3D length, at most 1. It turns 3D offsets into 2D arc lengths, and
     * its division turns them back.
     */
    private double lengthScale;

    /**
     * Change of Z per unit of 2D arc length on each arc, measured against joinZ; locateAtOffset
     * uses these.
     */
    private double startZPerLength, endZPerLength;
    /**
     * Change of Z per radian of sweep, from the whole-segment slope times each radius; the 3D
     * getNearestPoint uses these, and setJoinZ does not recompute them.
     */
    private double startZPerRadian, endZPerRadian;
    /**
     * One pitch angle for the whole segment, copied into every Position this segment produces.
     */
    private double verticalRotation;

    /**
     * Leaves this class's fields at zero, so the arc data is only filled in once setAngles and
     * initialize, or the full-data constructor, are used.
     */
    public MarkupSegmentArc() {}

    /**
     * Creates an arc segment between the given start and end points.
     *
     * @param startZ  Z coordinate of segment's start point
     * @param startX  X coordinate of segment's start point
     * @param startY  Y coordinate of segment's start point
     * @param endZ  Z coordinate of segment's end point
     * @param endX  X coordinate of segment's end point
     * @param endY  Y coordinate of segment's end point
     * @param startAngle  direction (in radians) of the tangent near the start point
     * @param endAngle  direction (in radians) of the tangent near the end point
     * @param ratioStartToEnd  length of the start tangent relative to the end one
     */
    public MarkupSegmentArc(double startZ, double startX, double startY, double endZ, double endX, double endY,
                            double startAngle, double endAngle, double ratioStartToEnd) {

        // The base constructor must store the end points first, because initialize reads startX,
        // startY, endX and endY to build the orientation points.
        super(startZ, startX, startY, endZ, endX, endY);

        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.ratioStartToEnd = ratioStartToEnd;

        // Fits the arcs right away, so a bad angle combination throws from the constructor itself.
        initialize();
    }

    /**
     * Builds the segment from arc data that is already known, with no call to fitArcs. Angles are
     * radians and the two sweep arguments carry their direction in their sign.
     */
    public MarkupSegmentArc(
        double startZ,
        double startX,
        double startY,
        double endZ,
        double endX,
        double endY,
        double startAngle,
        double endAngle,
        double ratioStartToEnd,

        double startArcCenterX,
        double startArcCenterY,
        double startArcRadius,
        double startArcStartAngle,
        double startArcAngle,
        double endArcCenterX,
        double endArcCenterY,
        double endArcRadius,
        double endArcStartAngle,
        double endArcAngle) {

        super(startZ, startX, startY, endZ, endX, endY);

        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.ratioStartToEnd = ratioStartToEnd;

        this.startArcCenterX = startArcCenterX;
        this.startArcCenterY = startArcCenterY;
        this.startArcRadius = startArcRadius;
        this.startArcStartAngle = startArcStartAngle;

        // Java's % keeps the sign of the dividend, so the direction survives: for example -7
        // becomes about -0.717, which stores sweep 0.717 with sign -1. An exact full turn becomes
        // 0.
        startArcAngle = startArcAngle % (2 * Math.PI);
        this.startArcAngle = abs(startArcAngle);
        this.startArcSign = signum(startArcAngle);

        this.endArcCenterX = endArcCenterX;
        this.endArcCenterY = endArcCenterY;
        this.endArcRadius = endArcRadius;
        this.endArcStartAngle = endArcStartAngle;

        endArcAngle = endArcAngle % (2 * Math.PI);
        this.endArcAngle = abs(endArcAngle);
        this.endArcSign = signum(endArcAngle);

        // Only the derived values are computed here, since the arcs themselves came in as
        // arguments.
        computeGeometry();
    }

    /**
     * Sets up the internal data for this segment. Typically invoked by the constructor, yet
     * may be used to re-initialize the segment after the segment parameters have been changed.
     */
    @Override
    public void initialize() {
        // Each orientation point is offset from its end point along the tangent angle turned by
        // -π/2. For example, startAngle π/2 with ratio 2 gives startOrient at (startX + 2,
        // startY).
        Point start = new Point(startX, startY);
        Point startOrient = new Point(startX + cos(startAngle - Math.PI / 2) * ratioStartToEnd,
                startY + sin(startAngle - Math.PI / 2) * ratioStartToEnd);
        Point end = new Point(endX, endY);
        Point endOrient = new Point(endX + cos(endAngle - Math.PI / 2) * 1,
                endY + sin(endAngle - Math.PI / 2) * 1);

        // The first returned arc starts at the start point and the second ends at the end point.
        // Fewer than two arcs, or any NaN field, aborts with an exception before any field is
        // overwritten.
        SegmentFactory.ArcEnd[] arcs = SegmentFactory.fitArcs(start, startOrient, end, endOrient);
        if (arcs == null || arcs.length < 2) {
            throw ExceptionFactory.error("Error when building arcs. Please consider using line segment instead or change angles");
        }
        if (arcs[0].hasNaN()) {
            throw ExceptionFactory.error("NaN arc0: " + arcs[0]);
        }
        if (arcs[1].hasNaN()) {
            throw ExceptionFactory.error("NaN arc1: " + arcs[1]);
        }

        // The arc's length field is taken as the radius.
        startArcCenterX = arcs[0].x;
        startArcCenterY = arcs[0].y;
        startArcRadius = arcs[0].length;

        // SVG is Y-inverted
        startArcStartAngle = toRadians(-arcs[0].startAngle);
        // Degrees are split into a non-negative radian sweep and a direction. For example, a
        // fitted sweep of 90 becomes π/2 with sign -1.
        startArcAngle = abs(toRadians(-arcs[0].sweepAngle));
        startArcSign = signum(-arcs[0].sweepAngle);

        endArcCenterX = arcs[1].x;
        endArcCenterY = arcs[1].y;
        endArcRadius = arcs[1].length;

        // SVG is Y-inverted
        endArcStartAngle = toRadians(-arcs[1].startAngle);
        endArcAngle = abs(toRadians(-arcs[1].sweepAngle));
        endArcSign = signum(-arcs[1].sweepAngle);

        // Must run after all arc fields are set, since every derived value below depends on them.
        computeGeometry();
    }

    private void computeGeometry() {
        // Arc length is radius times sweep in radians. For example, radius 5 and sweep 1.2 give 6.
        startArcLength = startArcRadius * startArcAngle;
        cachedLength2D = startArcLength + (endArcRadius * endArcAngle);

        // The negated comparison also rejects NaN. Two zero sweeps, or two zero radii, give a 2D
        // length of 0 and throw.
        if (!(cachedLength2D > 0)) {
            System.out.println(startArcAngle + ", " + endArcAngle);
            throw ExceptionFactory.error("Segment should have non-zero length in 2D (XY-plane)");
        }

        // The midpoint lies half the sweep along the sweep direction. nearestPointOnArc uses it to
        // pick an end point, and getBoundingRectangle adds it.
        double angle = startArcStartAngle + (startArcAngle / 2) * startArcSign;
        startMidX = startArcCenterX + cos(angle) * startArcRadius;
        startMidY = startArcCenterY + sin(angle) * startArcRadius;

        angle = endArcStartAngle + (endArcAngle / 2) * endArcSign;
        endMidX = endArcCenterX + cos(angle) * endArcRadius;
        endMidY = endArcCenterY + sin(angle) * endArcRadius;

        // The join is taken from the end arc's starting angle rather than the start arc's
        // finishing angle.
        angle = endArcStartAngle;
        joinX = endArcCenterX + cos(angle) * endArcRadius;
        joinY = endArcCenterY + sin(angle) * endArcRadius;

        double zOffset = endZ - startZ;

        // redefine length3D and length2D to acknowledge segment's curve
        cachedLength = Utilities.getLength(cachedLength2D, zOffset);

        // Z is spread in proportion to 2D length. For example, 2D length 10 and a Z change of 2
        // give a ratio of 0.2; a start radius of 5 gives 1 Z per radian; a start arc length of 6
        // gives joinZ = startZ + 1.2.
        double zToLengthRatio = zOffset / cachedLength2D;
        startZPerRadian = zToLengthRatio * startArcRadius;
        endZPerRadian = zToLengthRatio * endArcRadius;
        joinZ = startZ + zToLengthRatio * startArcLength;
        // With that example, the 3D length is about 10.198, so lengthScale is about 0.981.
        lengthScale = cachedLength2D / cachedLength;

        // Negative when the segment climbs. In the example, asin(2 / 10.198) is about 0.197, so
        // verticalRotation is about -0.197.
        verticalRotation = -asin(zOffset / cachedLength);

        computeZSlopes();
    }

    private void computeZSlopes() {
        // A zero-length arc gets slope 0 instead of a division by zero. Left at the default joinZ,
        // both slopes equal the whole-segment ratio.
        double endArcLength = endArcRadius * endArcAngle;
        startZPerLength = startArcLength != 0. ? (joinZ - startZ) / startArcLength : 0.;
        endZPerLength = endArcLength != 0. ? (endZ - joinZ) / endArcLength : 0.;
    }

    @MireMexInternalAPI
    void setJoinZ(double z) {
        // Only the per-length slopes follow the new join height; the per-radian values and
        // cachedLength stay as computeGeometry left them.
        this.joinZ = z;
        computeZSlopes();
    }

    /**
     * Sets angles that determine this segment shape
     * @param startAngle  segment leaving angle, radians
     * @param endAngle  segment finishing angle, radians
     * @param ratioStartToEnd  length of the start tangent relative to the end one
     */
    public void setAngles(double startAngle, double endAngle, double ratioStartToEnd) {
        ensureNotInitialized();
        // The values are only stored here; the arcs are refit only when initialize is called next.
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.ratioStartToEnd = ratioStartToEnd;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getEndAngle() {
        return endAngle;
    }

    public double getRatioStartToEnd() {
        return ratioStartToEnd;
    }

    @Override
    void locateAtOffset(double offset, Point point) {
        ensureInitialized();

        // fix offset, accounting the curved length
        offset *= lengthScale;

        // The end arc is chosen only past the start arc's length, and only when it has a radius,
        // which prevents division by a zero end radius. Offsets past the end are not clamped and
        // keep turning along the chosen circle.
        if ((offset <= startArcLength && startArcLength > 0) || endArcRadius == 0) {
            // compute location on segment's start arc or at join point
            double angle = startArcStartAngle + (offset / startArcRadius) * startArcSign;
            point.x = startArcCenterX + cos(angle) * startArcRadius;
            point.y = startArcCenterY + sin(angle) * startArcRadius;
            // Z grows linearly from startZ using the per-length slope, so it reaches joinZ exactly
            // at the join.
            point.z = startZ + offset * startZPerLength;
        } else {
            // compute location on segment's end arc
            double angle = endArcStartAngle + ((offset - startArcLength) / endArcRadius) * endArcSign;
            point.x = endArcCenterX + cos(angle) * endArcRadius;
            point.y = endArcCenterY + sin(angle) * endArcRadius;
            point.z = joinZ + (offset - startArcLength) * endZPerLength;
        }
    }

    @Override
    void locateAtOffset(double offset, Position position) {
        ensureInitialized();

        // Set before the branch, since it is the same for every offset.
        position.verticalRotation = verticalRotation;

        // fix offset accounting the curved length
        offset *= lengthScale;

        if ((offset <= startArcLength && startArcLength > 0) || endArcRadius == 0) {
            // compute location on segment's start arc
            double angle = startArcStartAngle + (offset / startArcRadius) * startArcSign;

            position.x = startArcCenterX + cos(angle) * startArcRadius;
            position.y = startArcCenterY + sin(angle) * startArcRadius;
            position.z = startZ + offset * startZPerLength;
            // The heading is the radius direction turned a quarter turn toward the sweep, so it is
            // tangent to the circle and points along the direction of travel.
            position.rotation = angle + Math.PI / 2 * startArcSign;
        } else {
            // compute location on segment's end arc
            double angle = endArcStartAngle + ((offset - startArcLength) / endArcRadius) * endArcSign;

            position.x = endArcCenterX + cos(angle) * endArcRadius;
            position.y = endArcCenterY + sin(angle) * endArcRadius;
            position.z = joinZ + (offset - startArcLength) * endZPerLength;
            position.rotation = angle + Math.PI / 2 * endArcSign;
        }
    }

    @Override
    public Position getStart(Position tmp) {
        // A null argument gets a fresh Position; otherwise the caller's object is filled and
        // returned.
        tmp = tmp == null ? new Position() : tmp;

        // Position comes from the stored start point, and heading comes from the start arc's
        // tangent at its first angle.
        tmp.setPosition(startX, startY, startZ, startArcStartAngle + Math.PI / 2 * startArcSign, verticalRotation);
        return tmp;
    }

    @Override
    public Position getEnd(Position tmp) {
        tmp = tmp == null ? new Position() : tmp;

        // The end arc's last radius angle is endArcStartAngle + endArcAngle × sign; adding the
        // quarter turn in the same direction gives the tangent heading there.
        tmp.setPosition(endX, endY, endZ,
                endArcStartAngle + (endArcAngle + Math.PI / 2) * endArcSign,
                verticalRotation);
        return tmp;
    }

    /**
     * Looks for the closest point on shape, to a given point
     *
     * @param x  X coord of the point
     * @param y  Y coord of the point
     * @param tmp  closest point, an output argument
     * @return  squared distance from a given point to the latter {@code tmp} point
     */
    @Override
    public double getNearestPoint(double x, double y, Point tmp) {
        ensureInitialized();

        // The start arc is checked first, and on a tie it wins because the end arc replaces it
        // only when strictly closer.
        double distanceSq = nearestPointOnArc(startArcCenterX, startArcCenterY, startX, startY, joinX, joinY,
                startMidX, startMidY, startArcRadius, startArcAngle, startArcSign, x, y, tmp);

        Point tmp1 = new Point(); // we do NOT reuse tmp here in order to not spoil the value of tmp

        double distanceSq1 = nearestPointOnArc(endArcCenterX, endArcCenterY, joinX, joinY, endX, endY,
                endMidX, endMidY, endArcRadius, endArcAngle, endArcSign, x, y, tmp1);

        if (distanceSq1 < distanceSq) {
            distanceSq = distanceSq1;
            tmp.setLocation(tmp1);
        }

        return distanceSq;
    }

    @Override
    public double getNearestPoint(double x, double y, double z, Point tmp) {
        ensureInitialized();

        // The candidate is chosen by 2D distance alone; Z is only estimated afterwards for the
        // chosen point and added to the returned value.
        double distanceSq = nearestPointOnArc(startArcCenterX, startArcCenterY, startX, startY, joinX, joinY,
                startMidX, startMidY, startArcRadius, startArcAngle, startArcSign, x, y, tmp);

        {
            Point tmp1 = new Point();
            // we do NOT reuse tmp here in order to not spoil the value of tmp

            double distanceSq1 = nearestPointOnArc(endArcCenterX, endArcCenterY, joinX, joinY, endX, endY,
                    endMidX, endMidY, endArcRadius, endArcAngle, endArcSign, x, y, tmp1);

            if (distanceSq1 < distanceSq) {
                distanceSq = distanceSq1;
                tmp.setLocation(tmp1);

                // A flat segment returns its single Z. Exact matches at end points or the join
                // reuse the stored Z instead of measuring an angle.
                if (startZ == endZ) {
                    tmp.z = startZ;
                } else if (tmp.x == endX && tmp.y == endY) {
                    tmp.z = endZ;
                } else if (tmp.x == joinX && tmp.y == joinY) {
                    tmp.z = joinZ;
                } else {
                    // Sweep measured from the arc start, in [0, sweep].
                    double angle = sweepAngleDelta(tmp.x, tmp.y, endArcCenterX, endArcCenterY,
                            endArcStartAngle, endArcAngle, endArcSign);
                    if (angle < 0) {
                        angle += 2 * Math.PI;
                    }
                    // Z moves from the join by the swept angle times the end arc's Z per radian,
                    // clamped by sweepAngleDelta to the arc's sweep.
                    tmp.z = joinZ + angle * endZPerRadian;
                }
            } else {
                if (startZ == endZ) {
                    tmp.z = startZ;
                } else if (tmp.x == startX && tmp.y == startY) {
                    tmp.z = startZ;
                } else if (tmp.x == joinX && tmp.y == joinY) {
                    tmp.z = joinZ;
                } else {
                    double angle = sweepAngleDelta(tmp.x, tmp.y, startArcCenterX, startArcCenterY,
                            startArcStartAngle, startArcAngle, startArcSign);
                    if (angle < 0) {
                        angle += 2 * Math.PI;
                    }
                    // Same estimate on the start arc, measured from startZ.
                    tmp.z = startZ + angle * startZPerRadian;
                }
            }
        }
        // Only the Z difference is added here, so the result is the 2D squared distance plus the
        // squared height gap.
        distanceSq += UtilitiesMath.sqr(tmp.z - z);
        return distanceSq;
    }

    /**
     * Finds the nearest point on a given arc, returns the squared distance to it.
     */
    private static double nearestPointOnArc(double arcCenterX, double arcCenterY,
                                double startX, double startY, double endX, double endY, double midX, double midY,
                                double radius, double sweepArc, double sign, double pointX, double pointY, Point tmp) {

        // Each test below is the 2D cross product of the point's direction from the center with an
        // arc end direction, multiplied by sign so that both sweep directions share one rule.
        double dx = pointX - arcCenterX;
        double dy = pointY - arcCenterY;
        boolean pointIsOnArcSegment;
        // For sweeps up to π, the point must lie inside the wedge from start to end. For larger
        // sweeps, it only has to avoid the opposite wedge, since the arc covers the rest of the
        // circle.
        if (sweepArc <= Math.PI) {
            pointIsOnArcSegment =
                    ((dx * (endY - arcCenterY) - (endX - arcCenterX) * dy) * sign > 0) &&
                    ((dx *  (startY - arcCenterY) - (startX - arcCenterX) * dy) * sign < 0);
        } else {
            pointIsOnArcSegment = !(((dx * (endY - arcCenterY) - (endX - arcCenterX) * dy) * sign < 0) &&
                    ((dx * (startY - arcCenterY) - (startX - arcCenterX) * dy) * sign > 0));
        }
        double distanceSq1;

        if (pointIsOnArcSegment) {
            // Inside the wedge, the nearest point is the radial projection onto the circle. For
            // example, center (0,0), radius 5 and point (6,8) give distance 10, projection (3,4)
            // and squared distance 25.
            double dist = Utilities.getLength(dx, dy);
            double kToCenterToArcRadius = radius / dist;
            tmp.setLocation(arcCenterX + dx * kToCenterToArcRadius, arcCenterY + dy * kToCenterToArcRadius);
            distanceSq1 = UtilitiesMath.sqr(dist - radius);
        } else if ((dx * (midY - arcCenterY) - dy * (midX - arcCenterX)) * sign > 0) {
            tmp.setLocation(startX, startY);
            distanceSq1 = Utilities.getDistanceSq(pointX, pointY, startX, startY);
        } else {
            tmp.setLocation(endX, endY);
            distanceSq1 = Utilities.getDistanceSq(pointX, pointY, endX, endY);
        }

        return distanceSq1;
    }

    @Override
    public double getDistanceSq(double x, double y) {
        // The nearest point is only needed as scratch space; the squared distance is the result.
        Point aux = new Point();
        return getNearestPoint(x, y, aux);
    }

    @Override
    public double getDistanceSq(double x, double y, double z) {
        Point aux2 = new Point();
        return getNearestPoint(x, y, z, aux2);
    }

    @Override
    public void addTo(java.awt.geom.Path2D shape) {
        // One Arc2D object is reused for both arcs, which works because append copies its path
        // into the target shape.
        Arc2D.Double arc = new Arc2D.Double();

        double rad2 = startArcRadius + startArcRadius;
        // Arc2D measures degrees with 90 pointing up on screen, while these arcs place points at
        // center + r(cos a, sin a), so both the start angle and the extent are negated.
        arc.setArc(
            startArcCenterX - startArcRadius, startArcCenterY - startArcRadius,
            rad2, rad2,
            toDegrees(-startArcStartAngle),
            toDegrees(-startArcAngle * startArcSign),
            Arc2D.OPEN);
        // Passing true connects the arc to the shape's current point, so the two arcs join into
        // one path.
        shape.append(arc, true);

        // A zero-radius end arc is left out; the start arc is always appended.
        if (endArcRadius != 0.0) {
            rad2 = endArcRadius + endArcRadius;
            arc.setArc(
                    endArcCenterX - endArcRadius, endArcCenterY - endArcRadius,
                    rad2, rad2,
                    toDegrees(-endArcStartAngle),
                    toDegrees(-endArcAngle * endArcSign),
                    Arc2D.OPEN);
            shape.append(arc, true);
        }
    }

    @Override
    public String toString() {
        return "(" + startX + ", " + startY + ", " + startZ + ")-arc-(" +
                endX + ", " + endY + ", " + endZ + ")";
    }

    @Override
    public double getOffsetOfPoint(double x, double y) {
        // Each arc returns its own nearest point, so both are kept to turn the winner into an
        // offset.
        Point tmp0 = new Point();
        double d = nearestPointOnArc(startArcCenterX, startArcCenterY, startX, startY, joinX, joinY,
                startMidX, startMidY, startArcRadius, startArcAngle, startArcSign, x, y, tmp0);
        Point tmp1 = new Point();
        double d1 = nearestPointOnArc(endArcCenterX, endArcCenterY, joinX, joinY, endX, endY,
                endMidX, endMidY, endArcRadius, endArcAngle, endArcSign, x, y, tmp1);

        // The end arc is used only when strictly closer; its offset adds the start arc's length to
        // the arc length swept from the join.
        if (d1 < d) {
            double angle = sweepAngleDelta(tmp1.x, tmp1.y, endArcCenterX, endArcCenterY,
                    endArcStartAngle, endArcAngle, endArcSign);
            // Dividing by lengthScale turns 2D arc length back into an offset along the 3D length,
            // as locateAtOffset expects. For example, 6 / 0.981 is about 6.12.
            return (startArcLength + angle * endArcRadius) / lengthScale;
        }

        return sweepAngleDelta(tmp0.x, tmp0.y, startArcCenterX, startArcCenterY, startArcStartAngle, startArcAngle, startArcSign)
                * startArcRadius / lengthScale;
    }

    /**
     * Returns the absolute cumulative sweep angle of arc from zero. If the point (px, py)
     * is exactly on the arc then it returns the exact sweep angle from zero. If the point
     * isn't exactly on arc such as the nearest arc point from an arbitrary point not on arc,
     * then returns approximately the sweep angle.
     * Range is between zero to arc sweep angle (inclusive at both ends).
     */
    private static double sweepAngleDelta(double px, double py, double cx, double cy, double arcZeroAngle,
                                       double arcSweepAngle, double sign) {
        // atan2 gives values in (-π, π]; shifting negative values puts them in [0, 2π) like the
        // zero angle below.
        double angle = atan2(py - cy, px - cx);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        // Only one turn is added, so a zero angle below -2π would stay negative.
        if (arcZeroAngle < 0) {
            arcZeroAngle += 2 * Math.PI;
        }
        // Snapping near-equal angles to the zero angle keeps a point at the arc start from reading
        // as a whole turn because of rounding.
        if (abs(angle - arcZeroAngle) < 1e-4) {
            angle = arcZeroAngle;
        }
        // Measures from the zero angle in the sweep direction, adding a turn when the point lies
        // behind. For example, zero 1.0, sign -1 and angle 0.5 give 0.5, while angle 1.5 gives
        // about 5.78.
        double delta = sign > 0 ? (angle < arcZeroAngle ? angle + 2 * Math.PI : angle) - arcZeroAngle :
                (angle > arcZeroAngle ? arcZeroAngle + 2 * Math.PI : arcZeroAngle) - angle;
        // Any angle past the sweep, including the 5.78 above, is clamped so the point reads as the
        // arc's end.
        if (delta > arcSweepAngle) {
            delta = arcSweepAngle;
        }
        return delta;
    }

    @Override
    public double getNearestPointOnRay2D(double rayStartX, double rayStartY, double rayDirX, double rayDirY, Point tmp) {
        // The caller's tmp is filled by the first arc, while the second arc gets its own Point
        // from the null argument, so both candidates survive for comparison.
        Point arg1 = getArgNearestPointOnRay2D(
                rayStartX, rayStartY, rayDirX, rayDirY,
                startArcCenterX, startArcCenterY, startX, startY, joinX, joinY,
                startArcRadius, startArcAngle, startArcSign,
                tmp);
        Point arg2 = getArgNearestPointOnRay2D(
                rayStartX, rayStartY, rayDirX, rayDirY,
                endArcCenterX, endArcCenterY, joinX, joinY, endX, endY,
                endArcRadius, endArcAngle, endArcSign,
                null);

        // If only one arc is hit, its distance from the ray start is returned; if neither is hit,
        // the result is -1 and tmp receives no hit.
        if (arg1 == null || arg2 == null) {
            if (arg1 != null) {
                tmp.setLocation(arg1);
                return Utilities.getDistance(rayStartX, rayStartY, arg1.x, arg1.y);
            } else if (arg2 != null) {
                tmp.setLocation(arg2);
                return Utilities.getDistance(rayStartX, rayStartY, arg2.x, arg2.y);
            }
            return -1;
        }

        double dist1 = Utilities.getDistanceSq(rayStartX, rayStartY, arg1.x, arg1.y);
        double dist2 = Utilities.getDistanceSq(rayStartX, rayStartY, arg2.x, arg2.y);

        // On equal distances the start arc's hit is kept.
        if (dist1 <= dist2) {
            tmp.setLocation(arg1);
            return sqrt(dist1);
        } else {
            tmp.setLocation(arg2);
            return sqrt(dist2);
        }
    }

    @Deprecated
    @MireMexInternalAPI
    public static Point getArgNearestPointOnRay2D(double x1, double y1, double x2, double y2,
                                                  double circleCenterX, double circleCenterY,
                                                  double startX, double startY, double endX, double endY,
                                                  double radius, double sweepArc, double sign, Point res) {
        // The line runs from (x1,y1) through (x2,y2). a is the signed distance along it to the
        // foot of the perpendicular from the circle center, and (x,y) is that foot.
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dist = sqrt(dx * dx + dy * dy);
        double diffx = circleCenterX - x1;
        double diffy = circleCenterY - y1;
        double ndx = dx / dist;
        double ndy = dy / dist;
        double a = ndy * diffy + ndx * diffx;
        double x = a * ndx + x1;
        double y = a * ndy + y1;
        double distance = sqrt((x - circleCenterX) * (x - circleCenterX) + (y - circleCenterY) * (y - circleCenterY));
        // The tangent case needs exact floating equality with the radius; a >= 0 keeps only touch
        // points ahead of the ray start.
        if (distance == radius) { // ray is tangent to arc's circle
            res = res == null ? new Point() : res;
            if (a >= 0 && isWithinArcSweep(circleCenterX, circleCenterY, startX, startY, endX, endY, sweepArc, sign, x, y, res)) {
                res.setLocation(x, y);
                return res;
            }
        } else if (distance < radius) { // possible 2 intersection points
            res = res == null ? new Point() : res;
            // The two crossings lie k on either side of the foot. For example, a ray from (0,0)
            // through (1,0) and a circle at (5,0) with radius 3 give a = 5, k = 3, and hits at x =
            // 2 and x = 8.
            double k = sqrt(radius * radius - distance * distance);

            double xa = (a - k) * ndx + x1;
            double ya = (a - k) * ndy + y1;
            double xb = (a + k) * ndx + x1;
            double yb = (a + k) * ndy + y1;

            boolean xChecked = false;
            boolean yChecked = false;
            boolean firstPointOk = false;
            boolean secondPointOk = false;

            // each flag tests one intersection point against the ray direction
            if (signum(xa - x1) + signum(dx) != 0 && signum(ya - y1) + signum(dy) != 0) {
                xChecked = true;
            }
            if (signum(xb - x1) + signum(dx) != 0 && signum(yb - y1) + signum(dy) != 0) {
                yChecked = true;
            }

            // if any of the checks passed
            if (xChecked || yChecked) {
                if (xChecked) {
                    firstPointOk = isWithinArcSweep(circleCenterX, circleCenterY, startX, startY, endX, endY, sweepArc, sign, xa, ya, res);
                }
                if (yChecked) {
                    secondPointOk = isWithinArcSweep(circleCenterX, circleCenterY, startX, startY, endX, endY, sweepArc, sign, xb, yb, res);
                }

                // if any of them is inside arc, choose the nearest one
                if (firstPointOk && secondPointOk) {
                    // When both crossings are on the arc, the one closer to the ray start wins,
                    // and ties go to the first crossing.
                    if (Utilities.getDistanceSq(x1, y1, xa, ya) <= Utilities.getDistanceSq(x1, y1, xb, yb)) {
                        res.setLocation(xa, ya);
                        return res;
                    } else {
                        res.setLocation(xb, yb);
                        return res;
                    }
                } else if (firstPointOk) {
                    res.setLocation(xa, ya);
                    return res;
                } else if (secondPointOk) {
                    res.setLocation(xb, yb);
                    return res;
                }
            }
        }

        // Reached when the line misses the circle, or when every crossing is behind the start or
        // outside the sweep.
        return null;
    }

    private static boolean isWithinArcSweep(double circleCenterX, double circleCenterY,
                                            double startX, double startY, double endX, double endY,
                                            double sweepArc, double sign,
                                            double checkPointX, double checkPointY, Point res) {
        // This is the same signed cross-product wedge test as in nearestPointOnArc, applied to a
        // crossing that already lies on the circle.
        double dx = checkPointX - circleCenterX;
        double dy = checkPointY - circleCenterY;
        boolean pointIsOnArcSegment;
        if (sweepArc <= Math.PI) {
            pointIsOnArcSegment =
                    ((dx * (endY - circleCenterY) - (endX - circleCenterX) * dy) * sign > 0) &&
                            ((dx *  (startY - circleCenterY) - (startX - circleCenterX) * dy) * sign < 0);
        } else {
            pointIsOnArcSegment = !(((dx * (endY - circleCenterY) - (endX - circleCenterX) * dy) * sign < 0) &&
                    ((dx * (startY - circleCenterY) - (startX - circleCenterX) * dy) * sign > 0));
        }
        return pointIsOnArcSegment;
    }

    /**
     * Raw derived values in radians and in this class's negated-angle frame, exposed for engine
     * code that needs the arcs directly.
     */
    @MireMexInternalAPI
    public double getStartArcCenterX() {
        return startArcCenterX;
    }

    @MireMexInternalAPI
    public double getStartArcCenterY() {
        return startArcCenterY;
    }

    @MireMexInternalAPI
    public double getStartArcRadius() {
        return startArcRadius;
    }

    @MireMexInternalAPI
    public double getStartArcStartAngle() {
        return startArcStartAngle;
    }

    @MireMexInternalAPI
    public double getStartArcAngle() {
        return startArcAngle;
    }

    @MireMexInternalAPI
    public double getStartArcSign() {
        return startArcSign;
    }

    @MireMexInternalAPI
    public double getEndArcCenterX() {
        return endArcCenterX;
    }

    @MireMexInternalAPI
    public double getEndArcCenterY() {
        return endArcCenterY;
    }

    @MireMexInternalAPI
    public double getEndArcRadius() {
        return endArcRadius;
    }

    @MireMexInternalAPI
    public double getEndArcStartAngle() {
        return endArcStartAngle;
    }

    @MireMexInternalAPI
    public double getEndArcAngle() {
        return endArcAngle;
    }

    @MireMexInternalAPI
    public double getEndArcSign() {
        return endArcSign;
    }

    @MireMexInternalAPI
    public double getJoinX() {
        return joinX;
    }

    @MireMexInternalAPI
    public double getJoinY() {
        return joinY;
    }

    @MireMexInternalAPI
    public double getJoinZ() {
        return joinZ;
    }

    @Override
    public java.util.List<Shape> convertToShapes() {
        java.util.List<Shape> res = new ArrayList<>();

        // Unlike addTo, each arc needs its own Arc2D object because the list keeps references; the
        // end arc gets a new instance below.
        Arc2D.Double arc = new Arc2D.Double();
        double rad2 = startArcRadius + startArcRadius;
        arc.setArc(
            startArcCenterX - startArcRadius, startArcCenterY - startArcRadius,
            rad2, rad2,
            toDegrees(-startArcStartAngle),
            toDegrees(-startArcAngle * startArcSign),
            Arc2D.OPEN);
        res.add(arc);

        // As in addTo, a zero-radius end arc produces no shape, so the list holds one or two arcs.
        if (endArcRadius != 0.0) {
            arc = new Arc2D.Double();
            rad2 = endArcRadius + endArcRadius;
            arc.setArc(
                    endArcCenterX - endArcRadius, endArcCenterY - endArcRadius,
                    rad2, rad2,
                    toDegrees(-endArcStartAngle),
                    toDegrees(-endArcAngle * endArcSign),
                    Arc2D.OPEN);
            res.add(arc);
        }
        return res;
    }

    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        // The box covers five sample points only: the three arc end points and the two arc
        // midpoints.
        BoundingRectangle boundingRectangle = new BoundingRectangle();
        boundingRectangle.add(startX, startY);
        boundingRectangle.add(endX, endY);
        boundingRectangle.add(joinX, joinY);
        boundingRectangle.add(startMidX, startMidY);
        boundingRectangle.add(endMidX, endMidY);
        return boundingRectangle;
    }

    @Override
    String getSegmentType() {
        // Emits SVG path arc commands, one per arc with a positive radius, in the form A rx ry
        // rotation large-arc sweep x y. The path's current point is assumed to be the segment
        // start.
        StringBuilder res = new StringBuilder("");
        if (startArcRadius > 0.0) {
            double sweepAngle = startArcAngle % (2 * Math.PI);
            res.append("A ").append(svgNumberFormat(startArcRadius)).append(" ").append(svgNumberFormat(startArcRadius)).append(" 0 ");

            // The large-arc flag is 1 when the sweep exceeds π, and the sweep flag is 1 when sign
            // is positive. For example, sweep 4 with sign 1 gives flags 1 1.
            res.append(abs(sweepAngle) > Math.PI ? "1 " : "0 ").
                    append(startArcSign > 0 ? "1 " : "0 ");

            // move to the end arc start point
            res.append(svgNumberFormat(joinX)).append(" ").append(svgNumberFormat(joinY)).append(" ");
        }

        if (endArcRadius > 0.0) {
            double sweepAngle = endArcAngle % (2 * Math.PI);
            res.append("A ").append(svgNumberFormat(endArcRadius)).append(" ").append(svgNumberFormat(endArcRadius)).append(" 0 ");
            res.append(abs(sweepAngle) > Math.PI ? "1 " : "0 ").
                    append(endArcSign > 0 ? "1 " : "0 ");

            // move to the segment end point
            res.append(svgNumberFormat(endX)).append(" ").append(svgNumberFormat(endY)).append(" ");
        }

        return res.toString();
    }

    /**
     * Builds a(centerX, centerY, radius, startZ, endZ, startAngle, signedSweep) for one arc,
     * negating centerY, the start angle and the sign to flip the stored frame's Y axis back.
     */
    private String toSvgArcCommand(boolean isStartArc) {
        double sweep = 0;
        double startAngle = 0;
        double sign = 0;
        double radius = 0;
        double centerX = 0;
        double centerY = 0;
        double startZ = 0;
        double endZ = 0;

        if (isStartArc) {
            sweep = this.getStartArcAngle();
            startAngle = -this.getStartArcStartAngle();
            sign = -this.getStartArcSign();
            radius = this.getStartArcRadius();
            centerX = this.getStartArcCenterX();
            centerY = -this.getStartArcCenterY();
            startZ = this.getStartZ();
            // The start arc's heights run from the segment start to joinZ, which may differ from
            // the linear value after setJoinZ.
            endZ = this.getJoinZ();
        } else {
            sweep = this.getEndArcAngle();
            startAngle = -this.getEndArcStartAngle();
            sign = -this.getEndArcSign();
            radius = this.getEndArcRadius();
            centerX = this.getEndArcCenterX();
            centerY = -this.getEndArcCenterY();
            startZ = this.getJoinZ();
            // The end height passes through float, so it is rounded to single precision before
            // formatting, unlike the other values.
            endZ = (float) this.getEndZ();
        }
        return String.format("a(%s,%s,%s,%s,%s,%s,%s)",
                svgNumberFormat(centerX),
                svgNumberFormat(centerY),
                svgNumberFormat(radius),
                svgNumberFormat(startZ),
                svgNumberFormat(endZ),
                svgNumberFormatPrecise(startAngle),
                svgNumberFormatPrecise( sweep * sign)
        );
    }

    @Override
    String getSegmentLabel() {
        // The label is the start arc's command and the end arc's command joined by a colon;
        // zero-radius arcs are still written, unlike in getSegmentType.
        final String startArcLabel = toSvgArcCommand(true);
        final String endArcLabel = toSvgArcCommand(false);
        return String.format("%s:%s", startArcLabel, endArcLabel);
    }
}
