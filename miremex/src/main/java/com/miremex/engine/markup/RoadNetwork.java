package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Stream;

/**
 * Holds the roads, intersections, stop lines, parking lots, bus stops and traffic lights of one
 * network. Elements can be added only before initialization, and the lists can be read only after
 * it.
 */
public class RoadNetwork extends AbstractDrawableMarkupAggregator implements AggregatableAnimationElement, LevelMarkup {

    private static final long serialVersionUID = -937909314958968329L;

    private RoadDrivingDirection drivingDirection = RoadDrivingDirection.ROAD_RIGHT_HAND;
    /**
     * Lane width in pixels. It is kept consistent with laneWidthInMeters by both setLaneWidth
     * overloads.
     */
    private double laneWidth;
    private double laneWidthInMeters;

    private Paint roadBackgroundPaint = Color.gray;
    private Paint lanesDelimitingLinePaint = Color.white;
    private RoadLineStyle lanesDelimitingLineStyle = RoadLineStyle.ROAD_LINE_SINGLE_DASHED;
    private Paint directionsDelimitingLinePaint = Color.white;
    private RoadLineStyle directionsDelimitingLineStyle = RoadLineStyle.ROAD_LINE_SINGLE;

    private List<Road> roads = new ArrayList<>();
    private List<Intersection> intersections = new ArrayList<>();
    private List<StopLine> stopLines = new ArrayList<>();
    private List<ParkingLot> parkingLots = new ArrayList<>();
    private List<BusStop> busStops = new ArrayList<>();
    private List<TrafficLight<?>> trafficLights = new ArrayList<>();

    private boolean signalStateAnimationVisible;

    private Level level;

    public RoadNetwork(
            Agent owner,
            String name,
            ShapeDrawMode drawMode
    ) {
        super(owner, name, drawMode);

        // Default lane width is 3.5 m, turned into pixels through the owner, so owner must already
        // be set by super.
        setLaneWidth(3.5, LengthUnits.METER);
    }

    public RoadNetwork(
            final Agent owner,
            final String name,
            final ShapeDrawMode drawMode,
            final boolean enable,
            final boolean visible,
            final RoadDrivingDirection drivingDirection,
            final double laneWidth,

            final Paint roadBackgroundPaint,
            final Paint lanesDelimitingLinePaint,
            final RoadLineStyle lanesDelimitingLineStyle,
            final Paint directionsDelimitingLinePaint,
            final RoadLineStyle directionsDelimitingLineStyle,

            final boolean signalStateAnimationVisible
    ) {
        super(owner, name, drawMode);

        this.enabled = enable;
        this.visible = visible;

        this.drivingDirection = drivingDirection;
        // Must run before checkLaneWidth, which reads laneWidthInMeters.
        setLaneWidth(laneWidth, LengthUnits.METER);

        this.roadBackgroundPaint = roadBackgroundPaint;
        this.lanesDelimitingLinePaint = lanesDelimitingLinePaint;
        this.lanesDelimitingLineStyle = lanesDelimitingLineStyle;
        this.directionsDelimitingLinePaint = directionsDelimitingLinePaint;
        this.directionsDelimitingLineStyle = directionsDelimitingLineStyle;

        this.signalStateAnimationVisible = signalStateAnimationVisible;

        // Rejects zero or negative widths, e.g. laneWidth 0 fails here.
        checkLaneWidth();
    }

    public RoadNetwork(
            final Agent owner,
            final String name,
            final ShapeDrawMode drawMode,
            final boolean enable,
            final boolean visible,
            final RoadDrivingDirection drivingDirection,
            final double laneWidth,

            final Paint roadBackgroundPaint,
            final Paint lanesDelimitingLinePaint,
            final RoadLineStyle lanesDelimitingLineStyle,
            final Paint directionsDelimitingLinePaint,
            final RoadLineStyle directionsDelimitingLineStyle,

            final boolean signalStateAnimationVisible,

            final TrafficLight<?>[] trafficLights,
            final AbstractRoadMarkup ... markup
    ) {
        this(
                owner, name, drawMode, enable, visible,
                drivingDirection, laneWidth,
                roadBackgroundPaint, lanesDelimitingLinePaint, lanesDelimitingLineStyle, directionsDelimitingLinePaint, directionsDelimitingLineStyle,
                signalStateAnimationVisible
        );

        // Traffic lights are not AbstractRoadMarkup and have their own add, so they cannot go
        // through addAll.
        Stream.of(trafficLights).forEach(l -> this.add(l));

        addAll(markup);
    }

    private void checkLaneWidth() {
        if (laneWidthInMeters <= 0) {
            throw formatError(ErrorMessages.MUST_BE_POSITIVE, "laneWidthInMeters", laneWidthInMeters);
        }
    }

    public void addAll(AbstractRoadMarkup ... elements) {
        // Dispatches by runtime type. Any other markup, including null, throws
        // IllegalArgumentException, and elements before it stay added.
        for (AbstractRoadMarkup markup : elements) {
            if (markup instanceof Road) {
                add((Road)markup);
            } else if (markup instanceof Intersection) {
                add((Intersection)markup);
            } else if (markup instanceof StopLine) {
                add((StopLine) markup);
            } else if (markup instanceof ParkingLot) {
                add((ParkingLot)markup);
            } else if (markup instanceof BusStop) {
                add((BusStop)markup);
            } else {
                throw new IllegalArgumentException("Unsupported element: " + markup);
            }
        }
    }

    public void add(Road road) {
        ensureNotInitialized();

        // The back-reference is set before the road joins the list; the same order holds in every
        // add overload.
        road.setRoadNetwork(this);
        roads.add(road);
    }

    public void add(Intersection intersection) {
        ensureNotInitialized();

        intersection.setRoadNetwork(this);
        intersections.add(intersection);
    }

    public void add(StopLine stopLine) {
        ensureNotInitialized();

        stopLine.setRoadNetwork(this);
        stopLines.add(stopLine);
    }

    public void add(ParkingLot parkingLot) {
        ensureNotInitialized();

        parkingLot.setRoadNetwork(this);
        parkingLots.add(parkingLot);
    }

    public void add(BusStop busStop) {
        ensureNotInitialized();

        busStop.setRoadNetwork(this);
        busStops.add(busStop);
    }

    public void add(TrafficLight<?> trafficLight) {
        ensureNotInitialized();

        trafficLight.setRoadNetwork(this);
        trafficLights.add(trafficLight);
    }

    public List<Road> getRoads() {
        // The lists are only complete and unmodifiable after checkOwner, so reading earlier is
        // refused.
        ensureInitialized();

        return roads;
    }

    public List<StopLine> getStopLines() {
        ensureInitialized();

        return stopLines;
    }

    public List<Intersection> getIntersections() {
        ensureInitialized();

        return intersections;
    }

    public List<ParkingLot> getParkingLots() {
        ensureInitialized();

        return parkingLots;
    }

    public List<BusStop> getBusStops() {
        ensureInitialized();

        return busStops;
    }

    public List<TrafficLight<?>> getTrafficLights() {
        ensureInitialized();

        return trafficLights;
    }
    
    /**
     * Returns the driving direction of the network.
     *
     * @return current driving direction.
     */
    public RoadDrivingDirection getDrivingDirection() {
        return drivingDirection;
    }

    /**
     * Sets the driving direction of the network.
     *
     * @param drivingDirection driving direction.
     */
    public void setDrivingDirection(RoadDrivingDirection drivingDirection) {
        ensureNotInitialized();

        this.drivingDirection = drivingDirection;
    }

    /**
     * Returns the width of each lane in the specified network, in pixels. 
     *
     * @return lane width.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getLaneWidth() {
        return laneWidth;
    }

    /**
     * Returns the width of each lane in the specified network, in units of length.
     *
     * @param units units of length.
     * @return lane width.
     */
    public double getLaneWidth(final LengthUnits units) {
        // Converted on every call from the stored meters, e.g. 3.5 m read in centimeters gives
        // 350.
        return LengthUnits.METER.convertTo(laneWidthInMeters, units);
    }

    /**
     * Sets the width of each lane in the specified network, in pixels.
     *
     * @param laneWidth lane width.
     */
    public void setLaneWidth(double laneWidth) {
        ensureNotInitialized();

        // Pixels are converted to meters through the owner's scale; the pixel value is kept as
        // given.
        this.laneWidthInMeters = owner.toLengthUnits(laneWidth, LengthUnits.METER);
        this.laneWidth = laneWidth;
    }

    /**
     * Sets the width of each lane in the specified network.
     *
     * @param value lane width.
     * @param units units of length.
     */
    public void setLaneWidth(final double value, final LengthUnits units) {
        ensureNotInitialized();

        // Meters come first because the pixel width is derived from them.
        this.laneWidthInMeters = units.convertTo(value, LengthUnits.METER);
        this.laneWidth = owner.toPixels(laneWidthInMeters, LengthUnits.METER);
    }

    /**
     * Sets the roads color.
     *
     * @param color roads background color.
     */
    public void setRoadBackgroundColor(Color color) {
        setRoadBackgroundColor((Paint)color);
    }

    /**
     * Sets the roads color.
     *
     * @param roadBackgroundPaint roads background paint.
     */
    public void setRoadBackgroundColor(Paint roadBackgroundPaint) {
        // Unlike the line paints, the background can be changed after initialization.
        this.roadBackgroundPaint = roadBackgroundPaint;
    }

    /**
     * Returns the roads color.
     *
     * @return roads background color or null, if the background paint is not an instance of {@link Color}.
     */
    public Color getRoadBackgroundColor() {
        // A Texture paint yields null here; use getRoadBackgroundTexture for it.
        return roadBackgroundPaint instanceof Color ? (Color)roadBackgroundPaint : null;
    }

    /**
     * Returns the roads texture.
     *
     * @return roads background texture or null, if the background paint is not an instance of {@link Texture}.
     */
    public Texture getRoadBackgroundTexture() {
        return roadBackgroundPaint instanceof Texture ? (Texture)roadBackgroundPaint : null;
    }

    /**
     * Sets the lane delimiting lines color.
     *
     * @param color lane delimiting lines color.
     */
    public void setLanesDelimitingLineColor(Color color) {
        setLanesDelimitingLineColor((Paint)color);
    }

    /**
     * Sets the lane delimiting lines color.
     *
     * @param lanesDelimitingLinePaint lane delimiting lines paint.
     */
    public void setLanesDelimitingLineColor(Paint lanesDelimitingLinePaint) {
        ensureNotInitialized();

        this.lanesDelimitingLinePaint = lanesDelimitingLinePaint;
    }

    /**
     * Returns the lane delimiting lines color.
     *
     * @return lane delimiting lines color or null, if the line paint is not an instance of {@link Color}.
     */
    public Color getLanesDelimitingLineColor() {
        return lanesDelimitingLinePaint instanceof Color ? (Color)lanesDelimitingLinePaint : null;
    }

    /**
     * Returns the lane delimiting lines texture.
     *
     * @return lane delimiting lines texture or null, if the line paint is not an instance of {@link Texture}.
     */
    public Texture getLanesDelimitingLineTexture() {
        return lanesDelimitingLinePaint instanceof Texture ? (Texture)lanesDelimitingLinePaint : null;
    }

    /**
     * Sets the lane delimiting lines style.
     *
     * @param lanesDelimitingLineStyle lane delimiting lines style.
     */
    public void setLanesDelimitingLineStyle(RoadLineStyle lanesDelimitingLineStyle) {
        // Can be changed after initialization, unlike the directions line style.
        this.lanesDelimitingLineStyle = lanesDelimitingLineStyle;
    }

    /**
     * Returns the lane delimiting lines style.
     *
     * @return lane delimiting lines style.
     */
    public RoadLineStyle getLanesDelimitingLineStyle() {
        return lanesDelimitingLineStyle;
    }

    /**
     * Sets the directions delimiting lines color.
     *
     * @param color directions delimiting lines color.
     */
    public void setDirectionsDelimitingLineColor(Color color) {
        setDirectionsDelimitingLineColor((Paint)color);
    }

    /**
     * Sets the directions delimiting lines color.
     *
     * @param directionsDelimitingLinePaint directions delimiting lines paint.
     */
    public void setDirectionsDelimitingLineColor(Paint directionsDelimitingLinePaint) {
        ensureNotInitialized();

        this.directionsDelimitingLinePaint = directionsDelimitingLinePaint;
    }

    /**
     * Returns the directions delimiting lines color.
     *
     * @return directions delimiting lines color or null, if the line paint is not an instance of {@link Color}.
     */
    public Color getDirectionsDelimitingLineColor() {
        return directionsDelimitingLinePaint instanceof Color ? (Color)directionsDelimitingLinePaint : null;
    }

    /**
     * Returns the directions delimiting lines texture.
     *
     * @return directions delimiting lines texture or null, if the line paint is not an instance of {@link Texture}.
     */
    public Texture getDirectionsDelimitingLineTexture() {
        return directionsDelimitingLinePaint instanceof Texture ? (Texture)directionsDelimitingLinePaint : null;
    }

    /**
     * Sets the directions delimiting lines style.
     *
     * @param directionsDelimitingLineStyle directions delimiting lines style.
     */
    public void setDirectionsDelimitingLineStyle(RoadLineStyle directionsDelimitingLineStyle) {
        ensureNotInitialized();

        this.directionsDelimitingLineStyle = directionsDelimitingLineStyle;
    }

    /**
     * Returns the directions delimiting lines style.
     *
     * @return directions delimiting lines style.
     */
    public RoadLineStyle getDirectionsDelimitingLineStyle() {
        return directionsDelimitingLineStyle;
    }

    /**
     * Returns {@code true} if the signal state animation is visible.
     * 
     * @return {@code true} if the signal state animation is visible.
     */
    public boolean isSignalStateAnimationVisible() {
        return signalStateAnimationVisible;
    }

    /**
     * Shows or hides the signal state animation.
     * 
     * @param signalStateAnimationVisible {@code true} to show the signal state animation, {@code false} to hide it.
     */
    public void setSignalStateAnimationVisible(boolean signalStateAnimationVisible) {
        this.signalStateAnimationVisible = signalStateAnimationVisible;
    }

    @Override
    void checkOwner() {
        super.checkOwner();

        // Only elementsInternal is initialized here, which excludes traffic lights.
        this.elementsInternal().forEach(m -> m.initializeInternal());

        // Freezes the element lists once initialization starts; callers of the getters get
        // read-only views.
        roads = Collections.unmodifiableList(roads);
        intersections = Collections.unmodifiableList(intersections);
        stopLines = Collections.unmodifiableList(stopLines);
        parkingLots = Collections.unmodifiableList(parkingLots);
        busStops = Collections.unmodifiableList(busStops);
        trafficLights = Collections.unmodifiableList(trafficLights);

        // Registration comes last, after the lists are frozen. The set is shared across the root
        // model and keeps insertion order without duplicates.
        registerInRootModel();
    }

    @Override
    @MireMexInternalAPI
    public Stream<? extends AbstractRoadMarkup> elementsInternal() {
        return UtilitiesCollection.streamOfElements(
            roads,
            intersections,
            stopLines,
            parkingLots,
            busStops
        );
    }

    private void registerInRootModel() {
        getOwner().getRootAgent().ext(ExtRootModelAgent.class)
            .getCustomObject(RoadNetwork.class, LinkedHashSet::new)
            .add(this);
    }

    @Override
    void onInitialized() {
        super.onInitialized();

        // Connection points are linked only after the base initialization has run.
        connectPoints();
    }

    private void connectPoints() {
        // Only roads and intersections take part; roads come first, so they are tried before
        // intersections.
        List<AbstractRoadConnectableElement> roadConnectableElements = new ArrayList<>();
        roadConnectableElements.addAll(roads);
        roadConnectableElements.addAll(intersections);

        // Compares every point with every point of every other element. A point keeps the first
        // compatible partner found in this order; later matches are skipped. Points of the same
        // element are never joined.
        for (AbstractRoadConnectableElement connectableElement1 : roadConnectableElements) {
            for (RoadConnectionPoint connectionPoint1 : connectableElement1.getConnectionPoints()) {
                for (AbstractRoadConnectableElement connectableElement2 : roadConnectableElements) {
                    if (connectableElement2 != connectableElement1) {
                        for (RoadConnectionPoint connectionPoint2 : connectableElement2.getConnectionPoints()) {
                            if (connectionPoint1.canConnectTo(connectionPoint2)) {
                                if (connectionPoint1.getConnectedPoint() == null) {
                                    connectionPoint1.connectTo(connectionPoint2);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    public void setDebugInfoVisible(boolean debugInfoVisible) {
        // Traffic lights are not reached, since elementsInternal omits them.
        this.elementsInternal().forEach(m -> m.setDebugInfoVisible(debugInfoVisible));
    }

    @Override
    public Level getLevel() {
        return level;
    }

    /**
     * The level also serves as the aggregator holding this network; null when no level is set.
     */
    protected AbstractMarkupAggregator<?> getLevelAggregator() {
        return level;
    }

    @Override
    public ShapeDrawMode getDrawMode() {
        final ShapeDrawMode drawMode = super.getDrawMode();
        // The level's draw mode caps the network's own mode.
        return level != null ? level.getDrawMode().limitBy(drawMode) : drawMode;
    }

    @Override
    @MireMexInternalAPI
    public void setLevel(final Level level) {
        ensureNotInitialized();

        if (level == null) {
            throw formatError(ErrorMessages.NULL_ARGUMENT, "level");
        }

        if (this.level != null) {
            throw formatError("This space markup element is already contained in some level: %s", level.getName());
        }

        this.level = level;
        // The owner is replaced with the level's owner, overriding the one passed to the
        // constructor.
        this.owner = (Agent)level.getOwner();
    }

    @Override
    boolean isDisplayed() {
        // With a level, both the network and its level must be displayed.
        if (super.isDisplayed() && (this.level == null || this.level.isDisplayed())) {
            return true;
        }

        return false;
    }

    double getLevelZ() {
        // Networks outside a level sit at height 0.
        return this.level == null ? 0 : this.level.getZ();
    }
}
