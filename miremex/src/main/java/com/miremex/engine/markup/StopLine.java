package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.descriptors.IDescriptorFactory;
import com.miremex.engine.markup.road.descriptors.IStopLineDescriptor;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stop Line represents a physical marking on the road, positioned perpendicularly to the road on the left or on the right side.
 * A stop line defines a stopping position before a road intersection.
 * <b>Can be activated with a traffic light. Can be associated with road signs.</b>
 */
public class StopLine<T extends Agent> extends AbstractRoadSidePart implements HasBoundingRectangle, ISignalable, IStopLineDescriptor<T> {

    private static final long serialVersionUID = -3723653727144668658L;

    /**
     * Keyed by sign class, so a stop line holds at most one sign of each type; adding another of
     * the same type replaces the earlier one.
     */
    private Map<Class<? extends RoadSignType>, RoadSignType> signs = new HashMap<>();
    private TrafficLightSignal signal = TrafficLightSignal.SIGNAL_NONE;
    /**
     * Not serialized, so after deserialization no listener is set until one is registered again.
     */
    private transient SignalChangeListener listener;

    private int laneIndexFrom;
    private int laneIndexTo;

    private List<MarkupSegment> segments;
    private List<MarkupSegment> segments3d;

    private IStopLineDescriptor<T> descriptor;

    /**
     * Lane range must satisfy 0 <= from <= to < lanes on this side; with 3 forward lanes, indexes
     * 0..2 are valid.
     */
    private void validate() {
        int lanesInDirection = onForwardSide
                ? road.getForwardLanesCount()
                : road.getBackwardLanesCount();
        if (laneIndexFrom < 0 || laneIndexTo < laneIndexFrom || laneIndexTo >= lanesInDirection) {
            error("Not existing lanes specified");
        }
    }

    private Color color = Color.white;

    /**
     * Constructs Stop Line object without initialized fields.
     * <p>Field values must be set manually.</p>
     */
    public StopLine() {
        this.descriptor = IDescriptorFactory.create(IStopLineDescriptor.class);
    }

    /**
     * Create Stopline object. The {@code laneIndex} is the number of lane counted from
     * the right edge of the road, starting with 0.
     */
    @Deprecated
    public StopLine(Road road, ShapeDrawMode mode, boolean permanent, boolean flipSide,
                    double offset, int laneIndexFrom, int laneIndexTo,
                    RoadSignType... signs) {
        super(road, mode, permanent, flipSide, offset);
        this.descriptor = IDescriptorFactory.create(IStopLineDescriptor.class);
        this.laneIndexFrom = laneIndexFrom;
        this.laneIndexTo = laneIndexTo;
        if (signs != null) {
            for (RoadSignType sign : signs) {
                addSign(sign);
            }
        }
    }

    /**
     * Creates Stopline object.
     *
     * @param offset     the distance to a virtual start of the road from its right side
     * @param laneIndexFrom index of the first from the right edge lane where the element applies
     * @param laneIndexTo index of the last from the right edge lane where the element applies
     */
    @MireMexInternalCodegenAPI
    public StopLine(Road road, IStopLineDescriptor<T> descriptor, ShapeDrawMode mode, boolean permanent, boolean flipSide,
                    double offset, int laneIndexFrom, int laneIndexTo,
                    RoadSignType... signs) {
        super(road, mode, permanent, flipSide, offset);
        // A null descriptor falls back to a factory-created one, so descriptor is never null after
        // construction.
        this.descriptor = descriptor != null ? descriptor : IDescriptorFactory.create(IStopLineDescriptor.class);
        this.laneIndexFrom = laneIndexFrom;
        this.laneIndexTo = laneIndexTo;
        if (signs != null) {
            for (RoadSignType sign : signs) {
                addSign(sign);
            }
        }
    }

    /**
     * Null signs are rejected; once the map is frozen in doInitialize, ensureNotInitialized is
     * expected to stop the call before put.
     */
    private void addSign(RoadSignType sign) {
        ensureNotInitialized();
        if (sign == null) {
            throw ExceptionFactory.newException(ErrorMessages.NULL_ARGUMENT, new Object[]{"roadSign"});
        }
        signs.put(sign.getClass(), sign);
    }

    private boolean hasSign(Class<? extends RoadSignType> signClass) {
        return signs.containsKey(signClass);
    }

    @SuppressWarnings("unchecked")
    private <T extends RoadSignType> T getSign(Class<T> signClass) {
        return (T) signs.get(signClass);
    }

    /**
     * Creates speed limit road sign for the stop line
     *
     * @param speedLimit the speed limit to set
     * @param speedUnits the units of measure used for speedLimit parameter
     */
    public void addSpeedLimitSign(double speedLimit, SpeedUnits speedUnits) {
        addSign(RoadSignType.newSpeedLimit(speedLimit, speedUnits));
    }

    /**
     * Checks the presence of a speed limit sign on the stop line
     *
     * @return {@code true} if there is speed limit sign; {@code false} otherwise
     */
    public boolean isSpeedLimitSign() {
        return hasSign(RoadSignTypeFactory.SPEED_LIMIT);
    }

    /**
     * Returns the speed limit set by speed limit sign
     *
     * @return the speed limit
     * @see #addSpeedLimitSign(double, com.miremex.engine.SpeedUnits)
     */
    public double getSpeedLimit(SpeedUnits units) {
        RoadSignTypeFactory.SpeedLimitSign sign = getSign(RoadSignTypeFactory.SPEED_LIMIT);
        // Without a speed limit sign, positive infinity is returned, so the stop line imposes no
        // limit.
        return sign != null ? sign.getSpeedLimit(units) : Double.POSITIVE_INFINITY;
    }

    /**
     * Creates Yield sign for the stop line
     */
    public void addYieldSign() {
        addSign(RoadSignType.newYield());
    }

    /**
     * Checks the presence of a yield sign on the stop line
     *
     * @return {@code true} if there is yield sign; {@code false} otherwise
     */
    public boolean isYieldSign() {
        return hasSign(RoadSignTypeFactory.YIELD);
    }

    /**
     * Creates end of speed limit sign for the stop line
     *
     * @see #addSpeedLimitSign(double, com.miremex.engine.SpeedUnits)
     */
    public void addEndOfSpeedLimitSign() {
        addSign(RoadSignType.newEndOfSpeedLimit());
    }

    /**
     * Checks the presence of end of speed limit sign on the stop line
     *
     * @return {@code true} if there is end of speed limit sign; {@code false} otherwise
     */
    public boolean isEndOfSpeedLimitSign() {
        return hasSign(RoadSignTypeFactory.END_OF_SPEED_LIMIT);
    }

    /**
     * Returns the average current speed of moving vehicles between current stop line
     * and next stop line or junction.
     * If there are no vehicles measures current speed limit or road free speed
     *
     * @param speedUnits the units of measure for the average speed
     * @return the average speed of moving agents
     */
    public double averageSpeed(SpeedUnits speedUnits) {
        return road.averageSpeed(onForwardSide, offset, speedUnits);
    }

    /**
     * Returns the average current speed of vehicles between current stop line and next stop line or junction.
     * If there are no vehicles measures current speed limit or road free speed.
     * The units of measure are the same as for road speed limit (see {@link Road#getSpeedLimit(SpeedUnits)})
     *
     * @return the average speed of moving agents
     */
    public double averageSpeed() {
        return road.averageSpeed(onForwardSide, offset);
    }

    /**
     * Returns the current number of stopped elements waiting in the queue.
     * Includes only elements that have lane from the stopline in their reservations
     * (if stopline goes from the lane 0 its first element is considered another
     * vehicle, not in queue)
     *
     * @return size of the queue
     */
    public int queueSize() {
        return road.queueSize(onForwardSide, laneIndexFrom, laneIndexTo, offset);
    }

    /**
     * Returns the current number of stopped elements waiting in the queue
     * on the lane with the given {@code laneIndex}.
     * Includes only elements that have lane from the stopline in their reservations
     * (if stopline goes from the lane 0 its first element is considered another
     * vehicle, not in queue)
     * The {@code laneIndex} is a number of lane counted from right edge of the road, starting with 0.
     *
     * @param laneIndex the index of the lane
     * @return the size of the queue on the lane
     */
    public int queueSize(int laneIndex) {
        // Only lanes covered by this stop line are accepted; an index outside [laneIndexFrom,
        // laneIndexTo] raises an error.
        if (laneIndex > laneIndexTo || laneIndex < laneIndexFrom) {
            error("laneIndex is out of bounds");
        }
        return road.queueSize(onForwardSide, laneIndex, laneIndex, offset);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onCarPassed(T agent, int clock) {
        descriptor.onCarPassed(agent, clock);
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        validate();
        // From here on the sign set is fixed; the unmodifiable view makes later changes fail.
        signs = signs.isEmpty()
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(signs);
    }

    @MireMexInternalAPI
    @Override
    public void postInitialize() {
        super.postInitialize();
        // The curve is built from every road segment so that offsets along the whole road map to
        // one position.
        CircularCurve curve = new CircularCurveImpl();
        for (int i = 0; i < road.getSegmentCount(); i++) {
            curve.addSegment(road.getSegment(i));
        }
        curve.initialize();
        // Total curve length, used below to keep the 3D line ends on the curve.
        double radius = curve.length();

        // presentation
        boolean isRightHandDrive = roadNetwork.getDrivingDirection() == RoadDrivingDirection.ROAD_LEFT_HAND;
        // Either a backward side or isRightHandDrive flips the perpendicular; both together cancel
        // out.
        boolean drawOnTop = onForwardSide ^ isRightHandDrive;
        // This local offset shadows the field and is measured along the curve.
        double offset = MarkupGeometry.toCurveOffset(curve, getOffset());
        Position roadPosition = curve.getPositionAtOffset(offset, new Position());

        double perpAngle = roadPosition.rotation + (drawOnTop ? Math.PI / 2 : -Math.PI / 2);
        double cosA = Math.cos(perpAngle);
        double sinA = Math.sin(perpAngle);
        double laneWidth = road.getRoadNetwork().getLaneWidth();
        int lanesCount = onForwardSide ? road.getForwardLanesCount() : road.getBackwardLanesCount();
        double roadSideWidth = MarkupGeometry.getMedianWidth(road) / 2;

        // Lanes count from the right edge, so the highest index lies nearest the road axis.
        // Example: 3 lanes of 3.5, half median 0.5, lanes 0..1 give ro1 = 4.0 and ro2 = 11.0, a
        // 7.0 span, two lanes.
        double ro1 = (lanesCount - getLaneIndexTo() - 1) * laneWidth + roadSideWidth;
        double ro2 = (lanesCount - getLaneIndexFrom()) * laneWidth + roadSideWidth;
        Point p1 = new Point(roadPosition.x + cosA * ro1, roadPosition.y + sinA * ro1, roadPosition.z);
        Point p2 = new Point(roadPosition.x + cosA * ro2, roadPosition.y + sinA * ro2, roadPosition.z);
        segments = new ArrayList<>(1);
        MarkupGeometry.addSegments(segments, MarkupGeometry.createLine(p1, p2));

        // 3D lines

        float width = (float) (3 * MarkupGeometry.getLineWidth(roadNetwork));
        double midRo = (ro1 + ro2) / 2;
        // A pure offset vector from the road axis, not an absolute point; it is added to curve
        // positions below.
        Point midPoint = new Point(midRo * cosA, midRo * sinA, 0);
        // Clamped to [0, radius] so a stop line near either road end does not reach past the
        // curve.
        Point p1l = curve.getPositionAtOffset(Math.max(0, offset - width / 2), null);
        Point p2l = curve.getPositionAtOffset(Math.min(radius, offset + width / 2), null);
        p1l.translate(midPoint.x, midPoint.y, midPoint.z);
        p2l.translate(midPoint.x, midPoint.y, midPoint.z);

        segments3d = new ArrayList<>(1);
        MarkupGeometry.addSegments(segments3d, MarkupGeometry.createLine(p1l, p2l));
    }

    /**
     * Gets the laneIndexFrom from which the element starts.
     * The lane indexes are numbers of the lanes starting from 0 from the right.
     *
     * @return laneIndexFrom
     */
    public int getLaneIndexFrom() {
        return laneIndexFrom;
    }

    /**
     * Sets the laneIndexFrom from which the element starts applied.
     * The lane indexes are numbers of the lanes starting from 0 from the right.
     */
    public void setLaneIndexFrom(int laneIndexFrom) {
        ensureNotInitialized();
        this.laneIndexFrom = laneIndexFrom;
    }

    /**
     * Returns the laneIndexTo
     *
     * @return laneIndexTo
     */
    public int getLaneIndexTo() {
        return laneIndexTo;
    }

    /**
     * Sets the laneIndexTo
     *
     * @param laneIndexTo the laneIndexTo to set
     */
    public void setLaneIndexTo(int laneIndexTo) {
        ensureNotInitialized();
        this.laneIndexTo = laneIndexTo;
    }

    @Override
    public void setSignal(TrafficLightSignal signal) {
        // The signal is stored before the listener is told, so the listener reads the new value
        // via getSignal.
        this.signal = signal;
        if (listener != null) {
            listener.onSignalChanged(this);
        }
    }

    @Override
    public TrafficLightSignal getSignal() {
        return signal;
    }

    @MireMexInternalAPI
    @Override
    public void registerListener(SignalChangeListener listener) {
        // Only one listener is allowed; setting a non-null one while one is already set raises an error.
        if (this.listener != null && listener != null) {
            error("Listener is already registered. There may be only one listener. Reset it to null before changing.");
        }
        this.listener = listener;
    }

    @MireMexInternalLibraryAPI
    @Override
    public double getLength() {
        // A stop line is a cross-road mark and takes no length along the road.
        return 0;
    }

//////// presentation

    @Override
    protected String getSvgElementName() {
        return "MarkupStopLine";
    }

    @Override
    protected void collectAttributes(List<String> attributeNames, List<String> attributeValues) {
        super.collectAttributes(attributeNames, attributeValues);

        if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
            // Same 3x line width as the 3D line built in postInitialize.
            PresentationUtils.addAttribute(attributeNames, attributeValues, "stroke-width", SVGUtils.svgNumberFormat(3 * MarkupGeometry.getLineWidth(roadNetwork)));
            PresentationUtils.addAttribute(attributeNames, attributeValues, "d",
                    MarkupGeometry.toSvgPath(segments)
            );
            PresentationUtils.addAttribute(attributeNames, attributeValues, "3d-d",
                    MarkupGeometry.toSvgPath3d(segments3d)
            );

            // The 3D width covers exactly the lanes from laneIndexFrom to laneIndexTo.
            PresentationUtils.addAttribute(attributeNames, attributeValues, "3d-line-width", SVGUtils.svgNumberFormat(getStopLineWidth()));

        }

        if (hasFlag(PresentationUtils.FLAG_DYNAMIC)) {
            PresentationUtils.addAttribute(attributeNames, attributeValues, "stroke", color);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void updateDynamicProperties() {
        // The line follows the signal color only while signal animation is shown, and is white
        // otherwise.
        Color newColor = roadNetwork.isSignalStateAnimationVisible()
                ? getSignal().getColor()
                : Color.white;
        // An unchanged color returns early, so no flag is set and the superclass update is
        // skipped.
        if (newColor.equals(color)) {
            return;
        }
        color = newColor;
        setFlag(PresentationUtils.FLAG_DYNAMIC);

        super.updateDynamicProperties();
    }

    private float getStopLineWidth() {
        float laneWidth = (float) road.getRoadNetwork().getLaneWidth();
        // Inclusive range: lanes 1..2 give 2 lanes.
        float numLanes = getLaneIndexTo() + 1 - getLaneIndexFrom();
        return numLanes * laneWidth;
    }

    @MireMexInternalAPI
    @Override
    public BoundingRectangle getBoundingRectangle() {
        BoundingRectangle r = new BoundingRectangle();
        // segments is set only in postInitialize, so this needs that step to have run.
        segments.forEach(segment -> r.add(segment.getBoundingRectangle()));

        double roadWidth = getRoad().getWidth();
        // Grows the box by the road width on every side.
        r.add(r.getMinX() - roadWidth, r.getMinY() - roadWidth);
        r.add(r.getMaxX() + roadWidth, r.getMaxY() + roadWidth);
        return r;
    }
}
