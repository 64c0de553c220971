/*
 * Builds lane geometry for a road from a list of axis segments, answers traffic queries about it,
 * and exports it to SVG. Lane counts, the median strip width and the segments must be set before
 * initialization, because each setter calls ensureNotInitialized. doInitialize validates these
 * parameters. postInitialize then offsets the axis into one segment list per lane and creates an
 * incoming and an outgoing connection point at each lane's ends, both keyed by lane index. Traffic
 * queries go to a data source that can be set only once; without one they return zero or an empty
 * list. Stop lines, parking lots and bus stops are filtered from the road network the first time
 * they are asked for and cached after that.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.UnmodifiableIterator;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A road, represented as a sequence of straight segments or/and arcs.
 * <p>
 * Road may be bidirectional, bidirectional with median strip between sides, or unidirectional.
 */
public class Road extends AbstractRoadConnectableElement implements HasBoundingRectangle, HasCenterPoint {

  // CHECKSTYLE:OFF
  public static final float[] DOUBLE_DASH = new float[]{10.0f, 5.0f};

  /**
   * Dash and gap lengths for single-style dashed delimiters; DOUBLE_DASH above gives the pattern
   * for double styles, and addDelimiterLine picks one of the two.
   */
  public static final float[] SINGLE_DASH = new float[]{5.0f, 10.0f};

  private static final long serialVersionUID = -1857481195856280351L;
  /**
   * Lane counts per direction; postInitialize creates one lane segment list and two connection
   * points per lane from these.
   */
  private int forwardLanesCount;
  private int backwardLanesCount;
  /**
   * Full road width in pixels, laneWidth * (forward + backward) + median width; it is 0 until
   * postInitialize runs.
   */
  private double width;
  /**
   * Stored with its own units and converted to pixels against this element through getPixels(this)
   * or getValue(this, units).
   */
  private final LengthValue medianStrip = new LengthValue(0.0);

  /**
   * Holds either a Color or a Texture; getMedianStripColor and getMedianStripTexture each return
   * null when the paint is the other kind.
   */
  private Paint medianStripPaint = Color.green;

  /**
   * Centre line of the road; every lane, delimiter and median path is an offset copy of these
   * segments, and forward traffic follows their order.
   */
  private List<MarkupSegment> axisSegments = new ArrayList<>();
  /**
   * One list per lane, filled in postInitialize; index 0 holds the lane farthest from the axis.
   */
  private List<ArrayList<MarkupSegment>> forwardLaneSegments = new ArrayList<>();
  private List<ArrayList<MarkupSegment>> backwardLaneSegments = new ArrayList<>();

  /**
   * Connection points share the index of the lane they were built from, so list position equals
   * lane index.
   */
  private List<RoadConnectionPoint> forwardIncomingPoints = new ArrayList<>();
  private List<RoadConnectionPoint> backwardOutgoingPoints = new ArrayList<>();
  private List<RoadConnectionPoint> backwardIncomingPoints = new ArrayList<>();
  private List<RoadConnectionPoint> forwardOutgoingPoints = new ArrayList<>();
  /**
   * Forward and backward points are both stored here with indices from 0, so an index alone does
   * not tell the direction.
   */
  private Map<RoadConnectionPoint, Integer> laneIndexByPoint = new HashMap<>();

  /**
   * Set at most once through setDataSource; while it is null the traffic queries return 0 or an
   * empty list.
   */
  private transient RoadDataSource dataSource;
  @Deprecated
  private transient Path2D path;
  @Deprecated
  private transient Map<Path2D, Float> pathWidths;
  @Deprecated
  private transient List<Path2D> paths;
  /**
   * Computed on first access by the matching getter and reused afterwards.
   */
  private transient List<StopLine> stopLines;
  private transient List<ParkingLot> parkingLots;
  private transient List<BusStop> busStops;

  /**
   * Midpoint along the axis, computed on the first getCenter call and reused afterwards.
   */
  private Position center = null;

  // CHECKSTYLE:ON

  /**
   * Creates empty instance
   */
  public Road() {
  }

  /**
   * Assigns the fields directly without the ensureNotInitialized checks; the segments are copied
   * into the axis list in the order given.
   */
  @Deprecated
  public Road(
      Agent agent, ShapeDrawMode drawMode,
      boolean supplyStandardActions, int forwardLanesCount, int backwardLanesCount,
      double medianStripWidth, Paint medianStripPaint, MarkupSegment... segments
  ) {
    super(agent, drawMode, supplyStandardActions);
    this.forwardLanesCount = forwardLanesCount;
    this.backwardLanesCount = backwardLanesCount;
    this.medianStrip.setValue(medianStripWidth);
    this.medianStripPaint = medianStripPaint;
    Collections.addAll(this.axisSegments, segments);
  }

  /**
   * Sets corresponding data source to enable queries on simulation data.
   * Should not be used by model developer directly.
   *
   * @param source corresponding data source for this road.
   */
  @MireMexInternalAPI
  public void setDataSource(final RoadDataSource source) {
    // A null source is rejected before any state is touched.
    if (source == null) {
      throw formatError(ErrorMessages.NULL_ARGUMENT, "dataSource");
    }

    // Passing the source that is already set is a no-op, so repeated registration of the same
    // object is tolerated.
    if (source == this.dataSource) {
      return;
    }
    // Replacing an existing source with a different one is an error.
    if (this.dataSource != null) {
      throw formatError(ErrorMessages.DATA_SOURCE_ALREADY_SET, source);
    }
    this.dataSource = source;
  }

  /**
   * @see RoadDataSource#averageSpeed(boolean, double, SpeedUnits)
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double averageSpeed(final boolean backward, final double time) {
    // Same as the three-argument overload with the result in metres per second.
    return averageSpeed(backward, time, SpeedUnits.MPS);
  }

  /**
   * @see RoadDataSource#averageSpeed(boolean, double, SpeedUnits)
   */
  public double averageSpeed(final boolean backward, final double time, final SpeedUnits speedUnits) {
    return dataSource == null ? 0 : dataSource.averageSpeed(backward, time, speedUnits);
  }

  /**
   * @see RoadBasicDataSource#nCars()
   */
  public int nCars(final boolean backward) {
    return dataSource == null ? 0 : dataSource.nCars(backward);
  }

  int queueSize(final boolean backward, final int startLane, final int endLane, final double travelTime) {
    // Returns 0 without a data source; otherwise the call is delegated, and the interface's
    // default implementation throws UnsupportedOperationException.
    return dataSource == null ? 0 : dataSource.queueSize(backward, startLane, endLane, travelTime);
  }

  public int nCarsOnLane(boolean backward, int laneIndex) {
    // The lane index is checked against getLanesCount(backward) before the data source is
    // consulted.
    if (laneIndex < 0 || laneIndex >= getLanesCount(backward)) {
      error("laneIndex is out of bounds");
    }
    return dataSource == null ? 0 : dataSource.nCars(backward, laneIndex);
  }

  /**
   * @see RoadBasicDataSource#getCars()
   */
  public List<Agent> getCars(final boolean backward) {
    return dataSource == null ? Collections.emptyList() : dataSource.getCars(backward);
  }

  public void setForwardLanesCount(final int forwardLanesCount) {
    // Lane counts cannot change after initialization because postInitialize has already sized the
    // lane lists from them; negative values are accepted here and rejected later in
    // validateParameters.
    ensureNotInitialized();
    this.forwardLanesCount = forwardLanesCount;
  }

  public void setBackwardLanesCount(final int backwardLanesCount) {
    ensureNotInitialized();
    this.backwardLanesCount = backwardLanesCount;
  }

  /**
   * Sets median strip width
   */
  @Deprecated
  public void setMedianStripWidth(double width) {
    ensureNotInitialized();
    // The width is taken as pixels; the overload below takes explicit units.
    medianStrip.setPixels(width);
  }

  /**
   * Sets median strip width
   */
  public void setMedianStripWidth(double width, LengthUnits units) {
    ensureNotInitialized();
    medianStrip.setValue(width, units);
  }

  public void addSegment(final MarkupSegment segment) {
    // Segments must be added before initialization; their order sets the forward direction of the
    // road.
    ensureNotInitialized();
    axisSegments.add(segment);
  }

  public int getSegmentCount() {
    return axisSegments.size();
  }

  public MarkupSegment getSegment(int index) {
    // Throws IndexOutOfBoundsException for an index outside 0 to getSegmentCount() - 1.
    return axisSegments.get(index);
  }

  public Iterator<MarkupSegment> iterator() {
    return new UnmodifiableIterator<MarkupSegment>(axisSegments.iterator());
  }

  private void validateParameters() {
    // At least one axis segment is required because createConnectionPoints reads the first and
    // last segment of every lane list; zero lanes in either direction is allowed.
    if (axisSegments.size() == 0) {
      error("Error while creating road segment: Axis segments count cannot be 0.");
    }
    if (forwardLanesCount < 0) {
      error("Error while creating road segment: Forward lanes count cannot be negative.");
    }
    if (backwardLanesCount < 0) {
      error("Error while creating road segment: Backward lanes count cannot be negative.");
    }
    if (!medianStrip.isNonNegative()) {
      error("Error while creating road segment: Median strip width should not be negative.");
    }
  }

  @Override
  void doInitialize() {
    // Parent initialization runs first, then this road's own parameters are checked.
    super.doInitialize();
    validateParameters();
  }

  @MireMexInternalAPI
  @Override
  public void postInitialize() {
    super.postInitialize();

    // create road geometry
    for (int i = 0; i < forwardLanesCount; i++) {
      // Empty lists are created first so that the loops below can store each lane by a computed
      // index instead of in build order.
      forwardLaneSegments.add(new ArrayList<>());
    }
    for (int i = 0; i < backwardLanesCount; i++) {
      backwardLaneSegments.add(new ArrayList<>());
    }
    // Example: laneWidth 10, 2 forward lanes, 1 backward lane and a 4-pixel median give width 10 *
    // 3 + 4 = 34.
    double medianWidth = MarkupGeometry.medianWidth(this);
    double laneWidth = roadNetwork.getLaneWidth();
    this.width = laneWidth * (forwardLanesCount + backwardLanesCount) + medianWidth;

    // Right-hand traffic puts forward lanes on the positive offset side and left-hand traffic on
    // the negative side.
    double offsetFactor = roadNetwork.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND ? 1 : -1;

    // forward lanes
    for (int i = 0; i < forwardLanesCount; i++) {
      // The offset is measured to the lane centre; with median 4 and laneWidth 10 in right-hand
      // traffic, i = 0 gives 12 and i = 1 gives 22.
      double offset = offsetFactor * (medianWidth / 2 + laneWidth / 2 + i * laneWidth);
      // Stored at forwardLanesCount - i - 1, so the lane next to the median (i = 0) ends up at the
      // last index and index 0 is the outermost lane.
      forwardLaneSegments.get(forwardLanesCount - i - 1).addAll(MarkupGeometry.offsetSegments(axisSegments, offset));
    }

    // backward lanes
    for (int i = 0; i < backwardLanesCount; i++) {
      double offset = -offsetFactor * (medianWidth / 2 + laneWidth / 2 + i * laneWidth);
      // Backward lanes take the opposite offset sign and are reversed so they run against the axis
      // order, and they are stored outermost-first like the forward lanes.
      backwardLaneSegments.get(backwardLanesCount - i - 1).addAll(MarkupGeometry.reverseSegments(MarkupGeometry.offsetSegments(axisSegments, offset)));
    }
    // Connection points need the lane lists filled, so they are created last.
    createConnectionPoints();
  }

  /**
   * For every lane, creates an incoming point at the start of its first segment and an outgoing
   * point at the end of its last segment. Each point goes into the list for its direction at the
   * lane's index and into laneIndexByPoint.
   */
  private void createConnectionPoints() {
    for (int i = 0; i < forwardLanesCount; i++) {
      MarkupSegment forwardFirstLaneSegment = forwardLaneSegments.get(i).get(0);
      MarkupSegment forwardLastLaneSegment = forwardLaneSegments.get(i).get(forwardLaneSegments.get(i).size() - 1);

      {
        // The direction line's start becomes the point's central point
        // (RoadConnectionPoint.getCentralPoint); true selects the segment start and false the
        // segment end.
        MarkupSegmentLine directionLine = MarkupGeometry.connectionLine(forwardFirstLaneSegment, true, 2.0);
        // The crossing line spans one lane width around the direction line's start.
        MarkupSegmentLine connectionLine = getLaneEdgeLine(directionLine, roadNetwork.getLaneWidth());
        RoadConnectionPoint forwardPoint = new RoadConnectionPoint(connectionLine, directionLine, this, true);
        forwardIncomingPoints.add(forwardPoint);
        laneIndexByPoint.put(forwardPoint, i);
      }

      {
        MarkupSegmentLine directionLine = MarkupGeometry.connectionLine(forwardLastLaneSegment, false, 2.0);
        MarkupSegmentLine connectionLine = getLaneEdgeLine(directionLine, roadNetwork.getLaneWidth());
        RoadConnectionPoint forwardPoint = new RoadConnectionPoint(connectionLine, directionLine, this, false);
        forwardOutgoingPoints.add(forwardPoint);
        laneIndexByPoint.put(forwardPoint, i);
      }
    }

    for (int i = 0; i < backwardLanesCount; i++) {
      MarkupSegment backwardFirstLaneSegment = backwardLaneSegments.get(i).get(0);
      MarkupSegment backwardLastLaneSegment = backwardLaneSegments.get(i).get(backwardLaneSegments.get(i).size() - 1);

      {
        // Backward lane lists are already reversed, so their first segment lies at the axis end of
        // the road.
        MarkupSegmentLine directionLine = MarkupGeometry.connectionLine(backwardFirstLaneSegment, true, 2.0);
        MarkupSegmentLine connectionLine = getLaneEdgeLine(directionLine, roadNetwork.getLaneWidth());
        RoadConnectionPoint backwardPoint = new RoadConnectionPoint(connectionLine, directionLine, this, true);
        backwardIncomingPoints.add(backwardPoint);
        laneIndexByPoint.put(backwardPoint, i);
      }

      {
        MarkupSegmentLine directionLine = MarkupGeometry.connectionLine(backwardLastLaneSegment, false, 2.0);
        MarkupSegmentLine connectionLine = getLaneEdgeLine(directionLine, roadNetwork.getLaneWidth());
        RoadConnectionPoint backwardPoint = new RoadConnectionPoint(connectionLine, directionLine, this, false);
        backwardOutgoingPoints.add(backwardPoint);
        laneIndexByPoint.put(backwardPoint, i);
      }
    }
  }

  /**
   * Rotates the direction line's end a quarter turn about its start to get a line perpendicular to
   * travel. It then passes copies of that line offset by +laneWidth/2 and -laneWidth/2 (plus and
   * minus 5 for a 10-pixel lane) to lineBetweenSegments.
   */
  private static MarkupSegmentLine getLaneEdgeLine(final MarkupSegmentLine directionLine, final double laneWidth) {
    Point startPoint = directionLine.getStart(new Point());
    MarkupSegmentLine perpendicularLine = MarkupGeometry.lineBetween(
        startPoint,
        MarkupGeometry.rotate(directionLine.getEnd(new Point()), Math.PI / 2.0, startPoint));
    return MarkupGeometry.lineBetweenSegments(
        MarkupGeometry.offsetSegment(perpendicularLine, laneWidth / 2.0),
        MarkupGeometry.offsetSegment(perpendicularLine, -laneWidth / 2.0));
  }

  /**
   * @return road width in pixels
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getWidth() {
    // Returns 0 before postInitialize has computed the width.
    return this.width;
  }

  /**
   * @return road width in specified units
   */
  public double getWidth(LengthUnits units) {
    return owner.toLengthUnits(width, units);
  }

  @MireMexInternalLibraryAPI
  public List<RoadConnectionPoint> getIncomingConnectionPoints(PathEndType pathEndType) {
    // BEGIN is the axis start, where forward traffic enters; END is the axis end, where backward
    // traffic enters; any other value throws.
    switch (pathEndType) {
      case BEGIN:
        return forwardIncomingPoints;
      case END:
        return backwardIncomingPoints;
      default:
        throw formatError(ErrorMessages.UNEXPECTED_ARGUMENT_VALUE, "type", pathEndType);
    }
  }

  @MireMexInternalLibraryAPI
  public List<RoadConnectionPoint> getOutgoingConnectionPoints(PathEndType pathEndType) {
    // At BEGIN backward traffic leaves and at END forward traffic leaves, mirroring
    // getIncomingConnectionPoints.
    switch (pathEndType) {
      case BEGIN:
        return backwardOutgoingPoints;
      case END:
        return forwardOutgoingPoints;
      default:
        throw formatError(ErrorMessages.UNEXPECTED_ARGUMENT_VALUE, "type", pathEndType);
    }
  }

  @MireMexInternalLibraryAPI
  public List<RoadConnectionPoint> getBeginConnectionPoints() {
    // Returns the points across the begin edge from one road side to the other. Backward points
    // come outermost first, then the forward points reversed so they start next to the median.
    // With 2 lanes each way the result is bOut0, bOut1, fIn1, fIn0.
    List<RoadConnectionPoint> connectionPoints = new ArrayList<>();

    connectionPoints.addAll(backwardOutgoingPoints);

    List<RoadConnectionPoint> reversedForwardIncomingPoints = new ArrayList<>();
    reversedForwardIncomingPoints.addAll(forwardIncomingPoints);
    Collections.reverse(reversedForwardIncomingPoints);
    connectionPoints.addAll(reversedForwardIncomingPoints);

    return connectionPoints;
  }

  @MireMexInternalLibraryAPI
  public List<RoadConnectionPoint> getEndConnectionPoints() {
    List<RoadConnectionPoint> connectionPoints = new ArrayList<>();

    // Same walk across the end edge: forward outgoing points outermost first, then backward
    // incoming points starting next to the median.
    connectionPoints.addAll(forwardOutgoingPoints);

    List<RoadConnectionPoint> reversedBackwardIncomingPoints = new ArrayList<>();
    reversedBackwardIncomingPoints.addAll(backwardIncomingPoints);
    Collections.reverse(reversedBackwardIncomingPoints);
    connectionPoints.addAll(reversedBackwardIncomingPoints);

    return connectionPoints;
  }

  @MireMexInternalLibraryAPI
  public int getLaneIndex(RoadConnectionPoint connectionPoint) {
    // Returns -1 for a point this road did not create; the same index can belong to a forward and
    // a backward point.
    Integer lane = laneIndexByPoint.get(connectionPoint);
    return lane != null ? lane : -1;
  }

  @MireMexInternalLibraryAPI
  public RoadConnectionPoint getForwardIncomingConnectionPoint(int laneIndex) {
    // Out-of-range indices give null instead of an exception, here and in the other per-lane point
    // getters.
    if (laneIndex >= 0 && laneIndex < forwardIncomingPoints.size()) {
      return forwardIncomingPoints.get(laneIndex);
    }
    return null;
  }

  @MireMexInternalLibraryAPI
  public boolean isConnectionPointOnForwardDirection(RoadConnectionPoint connectionPoint) {
    // Membership is checked with List.contains in both forward lists; any point not in them,
    // including foreign ones, counts as not forward.
    if (forwardIncomingPoints.contains(connectionPoint) || forwardOutgoingPoints.contains(connectionPoint)) {
      return true;
    }
    return false;
  }

  @MireMexInternalLibraryAPI
  public RoadConnectionPoint getForwardOutgoingConnectionPoint(int laneIndex) {
    if (laneIndex >= 0 && laneIndex < forwardOutgoingPoints.size()) {
      return forwardOutgoingPoints.get(laneIndex);
    }
    return null;
  }

  @MireMexInternalLibraryAPI
  public RoadConnectionPoint getBackwardIncomingConnectionPoint(int laneIndex) {
    if (laneIndex >= 0 && laneIndex < backwardIncomingPoints.size()) {
      return backwardIncomingPoints.get(laneIndex);
    }
    return null;
  }

  public void setMedianStripColor(Color color) {
    // The cast selects the Paint overload, so both setters store into the same field.
    setMedianStripColor((Paint) color);
  }

  public void setMedianStripColor(Paint paint) {
    this.medianStripPaint = paint;
  }

  public Color getMedianStripColor() {
    return this.medianStripPaint instanceof Color ? (Color) this.medianStripPaint : null;
  }

  public Texture getMedianStripTexture() {
    return this.medianStripPaint instanceof Texture ? (Texture) this.medianStripPaint : null;
  }

  @MireMexInternalLibraryAPI
  public RoadConnectionPoint getBackwardOutgoingConnectionPoint(int laneIndex) {
    if (laneIndex >= 0 && laneIndex < backwardOutgoingPoints.size()) {
      return backwardOutgoingPoints.get(laneIndex);
    }
    return null;
  }

  public int getForwardLanesCount() {
    return forwardLanesCount;
  }

  private int getLanesCount(boolean backward) {
    return backward ? getForwardLanesCount() : getBackwardLanesCount();
  }

  public int getBackwardLanesCount() {
    return backwardLanesCount;
  }

  @MireMexInternalLibraryAPI
  public List<MarkupSegment> getForwardLaneMarkupSegments(int laneIndex) {
    // Index 0 is the lane farthest from the axis; an index out of range throws
    // IndexOutOfBoundsException.
    return forwardLaneSegments.get(laneIndex);
  }

  @MireMexInternalLibraryAPI
  public List<MarkupSegment> getBackwardLaneMarkupSegments(int laneIndex) {
    return backwardLaneSegments.get(laneIndex);
  }

  @MireMexInternalLibraryAPI
  public List<MarkupSegment> getAxisMarkupSegments() {
    // Returns the backing list itself, not a copy.
    return axisSegments;
  }

  /**
   * @return median strip width in pixels
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getMedianStripWidth() {
    return medianStrip.getPixels(this);
  }

  /**
   * @return median strip width in specified units
   */
  public double getMedianStripWidth(LengthUnits units) {
    return medianStrip.getValue(this, units);
  }

  @MireMexInternalAPI
  @Override
  public BoundingRectangle getBoundingRectangle() {
    // Starts from the union of the axis segment bounds, then grows it by the full road width on
    // every side; with width 34 each edge moves out 34 pixels.
    BoundingRectangle boundingRectangle = new BoundingRectangle();
    axisSegments.forEach((segment) -> {
      boundingRectangle.add(segment.getBoundingRectangle());
    });
    double widthPixels = this.width;
    boundingRectangle.add(boundingRectangle.getMinX() - widthPixels, boundingRectangle.getMinY() - widthPixels);
    boundingRectangle.add(boundingRectangle.getMaxX() + widthPixels, boundingRectangle.getMaxY() + widthPixels);
    return boundingRectangle;
  }

  @Override
  protected String getSvgElementName() {
    return "MarkupRoad";
  }

  @Override
  protected void collectAttributes(List<String> attributes, List<String> values) {
    // Parent attributes are always written; the road-specific ones are added only when the
    // extended SVG attributes flag is set.
    super.collectAttributes(attributes, values);
    if (!this.hasFlag(PresentationUtils.EXTENDED_SVG_ATTRIBUTES)) {
      return;
    }

    double laneWidth = roadNetwork.getLaneWidth();
    double medianWidth = MarkupGeometry.medianWidth(this);
    // The road's own median paint is used only when the median has width; otherwise the network's
    // default median paint applies, which may be null.
    Paint medianPaint = medianWidth != 0.0 ? medianStripPaint : MarkupGeometry.defaultMedianPaint(roadNetwork);

    // A median line is drawn only between two directions, so both lane counts must be non-zero and
    // a paint must exist.
    boolean hasMedian = (this.forwardLanesCount != 0
        && this.backwardLanesCount != 0)
        && medianPaint != null;

    PresentationUtils.addAttribute(attributes, values, "lane-width", SVGUtils.svgNumberFormat(laneWidth));
    PresentationUtils.addAttribute(attributes, values, "lane-color", MarkupGeometry.laneColor(roadNetwork));

    for (List<MarkupSegment> segments : this.forwardLaneSegments) {
      PresentationUtils.addAttribute(attributes, values, "forward-lane", MarkupGeometry.svgPath(segments));
      PresentationUtils.addAttribute(attributes, values, "3d-forward-lane", MarkupGeometry.svgPath3d(segments));
    }
    for (List<MarkupSegment> segments : this.backwardLaneSegments) {
      PresentationUtils.addAttribute(attributes, values, "backward-lane", MarkupGeometry.svgPath(segments));
      PresentationUtils.addAttribute(attributes, values, "3d-backward-lane", MarkupGeometry.svgPath3d(segments));
    }

    //delimiters

    PresentationUtils.addAttribute(attributes, values, "lane-delimiter-color", MarkupGeometry.delimiterColor(roadNetwork));
    PresentationUtils.addAttribute(attributes, values, "lane-delimiter-width", SVGUtils.svgNumberFormat(MarkupGeometry.delimiterWidth(roadNetwork)));
    PresentationUtils.addAttribute(attributes, values, "lane-delimiter-style", roadNetwork.getLanesDelimitingLineStyle());

    boolean rightHanded = roadNetwork.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND;
    // Under left-hand driving the counts swap, so the lanes on the positive offset side are always
    // counted as forwardLanes here.
    int forwardLanes = rightHanded ? this.forwardLanesCount : this.backwardLanesCount;
    int backwardLanes = rightHanded ? this.backwardLanesCount : this.forwardLanesCount;

    // n lanes on a side have n - 1 delimiters between them; with median 4 and laneWidth 10 the
    // first two sit at offsets 12 and 22.
    for (int i = 0; i < forwardLanes - 1; i++) {
      double offset = medianWidth/2 + laneWidth * (i + 1);
      PresentationUtils.addAttribute(attributes, values, "lane-delimiter", MarkupGeometry.svgPath(MarkupGeometry.offsetSegments(this.axisSegments, offset)));
    }
    for (int i = 0; i < backwardLanes - 1; i++) {
      double offset = -(medianWidth/2 + laneWidth * (i + 1));
      PresentationUtils.addAttribute(attributes, values, "lane-delimiter", MarkupGeometry.svgPath(MarkupGeometry.offsetSegments(this.axisSegments, offset)));
    }
    // The 3D delimiter and median paths come from getMedianParts, which also applies dashing and
    // double lines.
    MarkingLists markingLists = getMedianParts();
    PresentationUtils.addAttribute(attributes, values, "3d-lane-delimiter", MarkupGeometry.svgPath3d(markingLists.delimiterSegments));

    if (hasMedian) {
      PresentationUtils.addAttribute(attributes, values, "median-color", medianPaint);
      // A median with width is drawn as one line of that width; otherwise the network's delimiter
      // width and directions style are used.
      double dregWidth = medianWidth > 0.0 ? medianWidth : MarkupGeometry.delimiterWidth(roadNetwork);
      RoadLineStyle dregStyle = medianWidth > 0.0 ? RoadLineStyle.ROAD_LINE_SINGLE : roadNetwork.getDirectionsDelimitingLineStyle();
      PresentationUtils.addAttribute(attributes, values, "median-width", SVGUtils.svgNumberFormat(dregWidth));
      PresentationUtils.addAttribute(attributes, values, "median-style", dregStyle);
      PresentationUtils.addAttribute(attributes, values, "median", MarkupGeometry.svgPath(this.axisSegments));
      PresentationUtils.addAttribute(attributes, values, "3d-median", MarkupGeometry.svgPath3d(markingLists.medianSegments));
    }
  }

  private static class MarkingLists {
    private List<MarkupSegment> medianSegments;
    private List<MarkupSegment> delimiterSegments;

    private MarkingLists(List<MarkupSegment> medianSegments, List<MarkupSegment> delimiterSegments) {
      this.medianSegments = medianSegments;
      this.delimiterSegments = delimiterSegments;
    }
  }

  /**
   * When the median has width, the axis segments themselves form the median. Otherwise a single
   * delimiter line at offset 0 is added, but only if the network has a default median paint and
   * the road has backward lanes.
   */
  private MarkingLists getMedianParts() {
    List<MarkupSegment> delimiters = getDelimiterSegments();
    List<MarkupSegment> median = new ArrayList<>();

    if (MarkupGeometry.medianWidth(this) != 0.0) {
      Paint paint = medianStripPaint;
      median = this.axisSegments;
    } else {
      Paint paint = MarkupGeometry.defaultMedianPaint(roadNetwork);
      if (paint != null && backwardLanesCount != 0) {
        RoadLineStyle dregStyle = roadNetwork.getDirectionsDelimitingLineStyle();
        // Offset 0 gives a shift of signum(0) * ... = 0, so the line lies on the axis.
        addDelimiterLine(median, dregStyle, 0);
      }
    }
    return new MarkingLists(median, delimiters);
  }

  private List<MarkupSegment> getDelimiterSegments() {
    ArrayList<MarkupSegment> delimiters = new ArrayList<>();
    // Lane delimiters are produced only when the network supplies a delimiter colour.
    if (MarkupGeometry.delimiterColor(roadNetwork) != null) {
      boolean rightHanded = roadNetwork.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND;
      int forwardLanes = rightHanded ? this.forwardLanesCount : this.backwardLanesCount;
      int backwardLanes = rightHanded ? this.backwardLanesCount : this.forwardLanesCount;
      // Factor 1 places the lines on the positive side and -1 on the negative side, matching the
      // swapped counts above.
      addLaneDelimiters(delimiters, forwardLanes, 1);
      addLaneDelimiters(delimiters, backwardLanes, -1);
    }
    return delimiters;
  }

  private double getDelimiterWidth(RoadLineStyle delimiterStyle) {
    return MarkupGeometry.delimiterWidth(roadNetwork);
  }

  private void addLaneDelimiters(List<MarkupSegment> segments, int lanes, int offsetFactor) {
    RoadLineStyle lineStyle = roadNetwork.getLanesDelimitingLineStyle();
    // The offset counts whole lanes out from the median; 3 lanes give delimiters at 1 and 2 lanes
    // out.
    for (int i = 0; i < lanes - 1; i++) {
      addDelimiterLine(segments, lineStyle, offsetFactor * (i + 1));
    }
  }

  private void addDelimiterLine(final List<MarkupSegment> segments, RoadLineStyle lineStyle, int offset) {
    double laneWidth = roadNetwork.getLaneWidth();
    double medianWidth = MarkupGeometry.medianWidth(this);
    double delimiterWidth = (getDelimiterWidth(lineStyle) + getDelimiterWidth(lineStyle)) / 2;

    // Double styles become two parallel lines and dashed styles are cut into dashes; a style can
    // be both.
    boolean doubleDasher = RoadLineStyle.DOUBLE_STYLES.contains(lineStyle);
    boolean virtual = RoadLineStyle.DASHED_STYLES.contains(lineStyle);
    float[] dash = doubleDasher ? DOUBLE_DASH : SINGLE_DASH;
    double dashLength = dash[0];
    double spaceLength = dash[1];

    // Converts a lane count into pixels while keeping its sign. For offset -2, median 4 and
    // laneWidth 10: -(2 + 20) = -22.
    double shift = Math.signum(offset) * (medianWidth / 2 + laneWidth * Math.abs(offset));
    List<MarkupSegment> baseSegmentsList = MarkupGeometry.offsetSegments(this.axisSegments, shift);
    if (virtual) {
      // Dashing happens before doubling, so both lines of a double dashed style share the same
      // dash positions.
      baseSegmentsList = MarkupGeometry.dashSegments(baseSegmentsList, dashLength, spaceLength);
    }
    if (doubleDasher) {
      // The two lines sit at minus and plus delimiterWidth from the base line.
      List<MarkupSegment> shiftSegments1 = MarkupGeometry.offsetSegments(baseSegmentsList, -delimiterWidth, true);
      List<MarkupSegment> shiftSegments2 = MarkupGeometry.offsetSegments(baseSegmentsList, delimiterWidth, true);
      segments.addAll(shiftSegments1);
      segments.addAll(shiftSegments2);
    } else {
      segments.addAll(baseSegmentsList);
    }
  }

  /**
   * Requires initialization. Keeps only the network's parts whose road is this one, sorts them by
   * ascending offset and returns them as an unmodifiable list.
   */
  private <T extends AbstractRoadSidePart> List<T> getSidePartsOnRoad(Function<RoadNetwork, List<T>> getter) {
    ensureInitialized();
    return Collections.unmodifiableList(getter.apply(roadNetwork).stream().filter((sp) -> sp.getRoad() == this).sorted(Comparator.comparingDouble(AbstractRoadPart::getOffset)).collect(Collectors.toList()));
  }

  public List<StopLine> getStopLines() {
    // Filtered once on first call; later calls return the cached list, and the same applies to
    // parking lots and bus stops.
    if (stopLines == null) {
      stopLines = getSidePartsOnRoad(RoadNetwork::getStopLines);
    }
    return stopLines;
  }

  public List<ParkingLot> getParkingLots() {
    if (parkingLots == null) {
      parkingLots = getSidePartsOnRoad(RoadNetwork::getParkingLots);
    }
    return parkingLots;
  }

  public List<BusStop> getBusStops() {
    if (busStops == null) {
      busStops = getSidePartsOnRoad(RoadNetwork::getBusStops);
    }
    return busStops;
  }

  @Override
  @MireMexInternalAPI
  public final Position getCenter(Position p) {
    if (center == null) {
      // Builds a curve through the axis segments and takes the position at half its length as the
      // centre.
      CircularCurveImpl implicitCurve = new CircularCurveImpl(this.axisSegments);
      implicitCurve.initialize();
      center = implicitCurve.getPositionAtOffset(implicitCurve.length() / 2, center);
    }
    // The cached position is copied into the caller's object, so callers never get a reference to
    // the cache.
    p.setLocation(center);
    return p;
  }

  @Override
  @MireMexInternalLibraryAPI
  public List<RoadConnectionPoint> getConnectionPoints() {
    // Begin-edge points come before end-edge points; the capacity 2 is only an initial size.
    List<RoadConnectionPoint> connectionPoints = new ArrayList<>(2);
    connectionPoints.addAll(getBeginConnectionPoints());
    connectionPoints.addAll(getEndConnectionPoints());
    return connectionPoints;
  }

  /**
   * Maps offset copies of the axis to the stroke width that covers them. Example with 2 forward
   * lanes, 1 backward lane, laneWidth 10 and median 4: drawn as one band it is 34 wide, shifted (2
   * - 1) * 10 / 2 = 5. Drawn as separate sides, the forward band is 20 wide shifted (20 + 4) / 2 =
   * 12 and the backward band is 10 wide shifted -(10 + 4) / 2 = -7.
   */
  private Map<List<MarkupSegment>, Double> buildSegmentWidths(boolean forceMedianWidth) {
    Map<List<MarkupSegment>, Double> segmentWidths = new HashMap<>();
    double laneWidth = roadNetwork.getLaneWidth();
    double dregWidth = MarkupGeometry.medianWidth(this);
    Paint dregColor = dregWidth != 0.0 ? medianStripPaint : MarkupGeometry.defaultMedianPaint(roadNetwork);
    boolean rightHanded = roadNetwork.getDrivingDirection() == RoadDrivingDirection.ROAD_RIGHT_HAND;
    int forwardLanes = rightHanded ? this.forwardLanesCount : this.backwardLanesCount;
    int backwardLanes = rightHanded ? this.backwardLanesCount : this.forwardLanesCount;
    boolean bidirectional = (forwardLanes != 0 && backwardLanes != 0);
    // Sides are drawn separately only when traffic runs both ways and either this is forced or the
    // median has width but no paint.
    boolean drawSeparateSides = bidirectional && (forceMedianWidth || dregColor == null && dregWidth != 0.0);
    if (drawSeparateSides) {
      double forwardLaneWidth = forwardLanes * laneWidth;
      double backwardLaneWidth = backwardLanes * laneWidth;
      double forwardShift = (forwardLaneWidth + dregWidth) / 2;
      double backwardShift = -(backwardLaneWidth + dregWidth) / 2;
      segmentWidths.put(MarkupGeometry.offsetSegments(this.axisSegments, forwardShift), forwardLaneWidth);
      segmentWidths.put(MarkupGeometry.offsetSegments(this.axisSegments, backwardShift), backwardLaneWidth);
    } else {
      List<MarkupSegment> shiftSegments = this.axisSegments;
      double wholeWidth = (forwardLanes + backwardLanes) * laneWidth + dregWidth;
      double shift = (forwardLanes - backwardLanes) * laneWidth / 2;
      // The axis list itself is the key when no shift is needed, which happens when both sides
      // have equal lane counts.
      if (shift != 0.0) {
        shiftSegments = MarkupGeometry.offsetSegments(this.axisSegments, shift);
      }
      segmentWidths.put(shiftSegments, wholeWidth);
    }
    return segmentWidths;
  }
}
