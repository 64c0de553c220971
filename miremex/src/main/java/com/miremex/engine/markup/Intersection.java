package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Markup element of intersection with traffic lane connectors
 */
public class Intersection
	extends AbstractRoadConnectableElement
	implements HasBoundingRectangle
{
	/**
	 * Instantiates an empty markup intersection.
	 */
	public Intersection() { }

	/**
	 * Instantiates markup intersection connected to the given paths and
	 * with the given traffic lane connectors.
	 *
	 * @param owner          markup owner
	 * @param geometryDrawAs draw mode for this shape
	 * @param isSeparateSVG  set to true in case you would like to get the shape geometry as a separate svg document
	 * @param showSVGAtBuild whether the lane connectors should be shown
	 * @param paths          path to connect
	 * @param connectors     traffic connectors between lanes
	 */
	@Deprecated
	public Intersection(Agent owner, ShapeDrawMode geometryDrawAs, boolean isSeparateSVG,
		boolean showSVGAtBuild, PathEnd<Road>[] paths, RoadLanesConnector... connectors)
	{
		super(owner, geometryDrawAs, isSeparateSVG);
		this.showLaneConnectors = showSVGAtBuild;
		Collections.addAll(pathEnds, paths);
		Collections.addAll(laneConnectors, connectors);
	}
	
	public void showLaneConnectors(boolean showSVGAtBuild) {
		this.showLaneConnectors = showSVGAtBuild;
	}

	/**
	 * Instantiates markup intersection connecting two paths and with the given
	 * traffic lane connectors.
	 *
	 * @param owner          markup owner
	 * @param geometryDrawAs draw mode for this shape
	 * @param isSeparateSVG  set to true in case you would like to get the shape geometry as a separate svg document
	 * @param showSVGAtBuild whether the lane connectors should be shown
	 * @param path1          first path
	 * @param end1           first path end
	 * @param path2          second path
	 * @param end2           second path end
	 * @param connectors     traffic connectors between lanes
	 */
	@Deprecated
	public Intersection(Agent owner, ShapeDrawMode geometryDrawAs, boolean isSeparateSVG,
		boolean showSVGAtBuild, Road path1, PathEndType end1, Road path2, PathEndType end2, RoadLanesConnector...
		connectors)
	{
		this(owner, geometryDrawAs, isSeparateSVG, showSVGAtBuild,
			new PathEnd[]{new PathEnd<>(path1, end1), new PathEnd<>(path2, end2)}, connectors);
	}

	/**
	 * Adds roads to this intersection. To define traffic connectors between lanes
	 * the road need to be added.
	 *
	 * @param path1 first path
	 * @param end1  first path end
	 * @param path2 second path
	 * @param end2  second path end
	 */
	public void setRoads(Road path1, PathEndType end1, Road path2, PathEndType end2) {
		addRoad(path1, end1);
		addRoad(path2, end2);
	}

	/**
	 * Set custom data source for telemetry
	 *
	 * @param dataSource new data source
	 */
	@MireMexInternalAPI
	public void setDataSource(RoadBasicDataSource dataSource) {
		if (dataSource == null) {
			formatError(ErrorMessages.ARGUMENT_IS_NULL, "dataSource");
		}
		// Setting the same source again does nothing. Setting a different one after a source is
		// already set is an error.
		if (dataSource == this.dataSource) {
			return;
		}
		if (this.dataSource != null) {
			formatError(ErrorMessages.DATA_SOURCE_ALREADY_SET, dataSource);
		}
		this.dataSource = dataSource;
	}

	/**
	 * Returns number of cars that crossed this intersection
	 */
	public int nCars() {
		// Returns 0 until a data source is set.
		return dataSource == null ? 0 : dataSource.nCars();
	}

	/**
	 * Returns list of cars that crossed this intersection
	 */
	public List<Agent> getCars() {
		// Returns an empty list until a data source is set.
		return dataSource == null ? Collections.emptyList() : dataSource.getCars();
	}

	/**
	 * Returns total number of cars that crossed this intersection moving from one specified road to another
	 */
	public int traffic(Road fromRoad, Road toRoad) {
		if (isUnconnected(fromRoad, toRoad)) {
			error("The intersection doesn't connect specified roads");
		}
		// Sums over every lane connector from fromRoad to toRoad. Two connected roads with no
		// connector between them give 0.
		return laneConnectors
			.stream()
			.filter(connector -> connector.startRoad == fromRoad && connector.endRoad == toRoad)
			.mapToInt(RoadLanesConnector::traffic).sum();
	}

	/**
	 * Returns the current number of cars moving on this intersection from one specified road to another
	 */
	public int countCars(Road fromRoad, Road toRoad) {
		if (isUnconnected(fromRoad, toRoad)) {
			error("The intersection doesn't connect specified roads");
		}
		return laneConnectors
			.stream()
			.filter(connector -> connector.startRoad == fromRoad && connector.endRoad == toRoad)
			.mapToInt(RoadLanesConnector::countCars).sum();
	}

	private boolean isUnconnected(Road fromRoad, Road toRoad) {
		boolean isUnconnectedFrom = true;
		boolean isUnconnectedTo = true;
		for (RoadConnectionPoint p : connectionPoints) {
			// Both roads must own a point connected to this intersection. The same road may be
			// passed as both start and end.
			if (isUnconnectedFrom && p.getConnectedPoint().getOwner() == fromRoad) {
				isUnconnectedFrom = false;
			}
			if (isUnconnectedTo && p.getConnectedPoint().getOwner() == toRoad) {
				isUnconnectedTo = false;
			}
		}
		return isUnconnectedFrom || isUnconnectedTo;
	}

	/**
	 * Resets all statistical parameters of this intersection.
	 */
	public void resetStats() {
		laneConnectors.forEach(RoadLanesConnector::resetStats);
	}

	/**
	 * Sets connection points to intersection.
	 */
	protected void addConnectionPoints(RoadConnectionPoint[][] connectionPoints) {
		for (RoadConnectionPoint[] points : connectionPoints) {
			for (RoadConnectionPoint point : points) {
				// Each given point yields a new point owned by this intersection. It is sorted
				// into the incoming or outgoing list by its own direction.
				RoadConnectionPoint relevantConnectionPoint = point.createConnectedPoint(this);
				if (relevantConnectionPoint.isIncoming()) {
					incomingPoints.add(relevantConnectionPoint);
				} else {
					outgoingPoints.add(relevantConnectionPoint);
				}
				this.connectionPoints.add(relevantConnectionPoint);
			}
		}
	}

	/**
	 * No reordering is done; points keep the order built in postInitialize.
	 */
	protected void initPointsOrder() {
	}

	protected void initLaneOrder() {
	}

	protected void checkConnectionPoints() {
		boolean hasIncoming = false;
		boolean hasOutgoing = false;
		for (RoadConnectionPoint p : connectionPoints) {
			if (p.isIncoming()) {
				hasIncoming = true;
			} else {
				hasOutgoing = true;
			}
			// Stops as soon as both kinds are found. With no points at all this reaches the error.
			if (hasIncoming && hasOutgoing) {
				return;
			}
		}
		error(
			"The road element should have at least one incoming and at least " +
				"one outgoing road connection point."
		);
	}

	/**
	 * Generates default guideline between given connection points.
	 */
	@MireMexInternalLibraryAPI
	public static List<MarkupSegment> generateDefaultGuideline(RoadConnectionPoint incomingPoint,
		RoadConnectionPoint outgoingPoint)
	{
		return Collections.singletonList(MarkupGeometry.createGuideline(incomingPoint.getDirectionSegment(),
			outgoingPoint.getDirectionSegment()));
	}

	/**
	 * Add guideline between connection points to the smart road element.
	 *
	 * @param incomingPoint {@link RoadConnectionPoint} which is incoming
	 * @param outgoingPoint {@link RoadConnectionPoint} which is outgoing
	 * @param guideLine     guidelines from incoming to outgoing connection point.
	 */
	@MireMexInternalLibraryAPI
	public void setGuideline(RoadConnectionPoint incomingPoint, RoadConnectionPoint outgoingPoint,
							 List<MarkupSegment> guideLine)
	{
		if (incomingPoint.getOwner() != this) {
			error("Incoming connection point should belong to markup element.");
		}
		if (outgoingPoint.getOwner() != this) {
			error("Outgoing connection point should belong to markup element.");
		}
		if (!incomingPoint.isIncoming()) {
			error("Incoming connection point is not incoming.");
		}
		if (outgoingPoint.isIncoming()) {
			error("Outgoing connection point is not outgoing.");
		}
		// Checked before get(0) below, so an empty or null guideline gives this error and not an
		// index exception.
		if (guideLine == null || guideLine.isEmpty()) {
			throw error("Guideline should contain at least one segment.");
		}
		// check that guideline starts at incoming point
		Point p1 = incomingPoint.getDirectionSegment().getStart(new Point());
		Point p2 = guideLine.get(0).getStart(new Point());
		// Only x and y are compared, with a tolerance of 0.001.
		if (p2.distance2D(p1) > 0.001) {
			formatError("Guideline should start at incoming connection point: %s, %s", p2, p1);
		}
		// check that guideline ends at outgoing point
		p1 = outgoingPoint.getDirectionSegment().getStart(new Point());
		p2 = guideLine.get(guideLine.size() - 1).getEnd(new Point());
		if (p2.distance2D(p1) > 0.001) {
			formatError("Guideline should end at outgoing connection point: %s, %s", p2, p1);
		}
		// remember guideline
		Pair<RoadConnectionPoint, RoadConnectionPoint> key =
			new Pair<>(incomingPoint, outgoingPoint);
		// guidelineLists grows by one on every call, in call order. connectorColors is indexed by
		// that same order.
		guidelines.put(key, guideLine);
		guidelineLists.add(guideLine);
	}

	/**
	 * Returns incoming connection points of this road element.
	 */
	@MireMexInternalLibraryAPI
	public List<RoadConnectionPoint> getIncomingConnectionPoints() {
		return incomingPoints;
	}

	/**
	 * Returns outgoing connection points of this road element.
	 */
	@MireMexInternalLibraryAPI
	public List<RoadConnectionPoint> getOutgoingConnectionPoints() {
		return outgoingPoints;
	}

	/**
	 * Returns the connection point of this markup which is connected to the given point or null.
	 */
	@MireMexInternalLibraryAPI
	public RoadConnectionPoint getConnectionPoint(RoadConnectionPoint connectedPoint) {
		RoadConnectionPoint result = null;
		for (RoadConnectionPoint conn : connectionPoints) {
			// Matches by identity, not by equals.
			if (conn.getConnectedPoint() == connectedPoint) {
				result = conn;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the connection point of this markup which is adjacent to given path and lane.
	 */
	@MireMexInternalLibraryAPI
	public RoadConnectionPoint getConnectionPoint(boolean isIncoming, Road path, int laneIndex) {
		RoadConnectionPoint result = null;
		for (RoadConnectionPoint conn : connectionPoints) {
			if (conn.isIncoming() == isIncoming &&
				conn.getConnectedPoint().getOwner() == path &&
				path.getLaneIndex(conn.getConnectedPoint()) == laneIndex)
			{
				result = conn;
				break;
			}
		}
		return result;
	}

	/**
	 * Add guideline between connection points to the smart road element.
	 */
	@MireMexInternalLibraryAPI
	public void setGuideline(RoadConnectionPoint point1, RoadConnectionPoint point2) {
		setGuideline(point1, point2, generateDefaultGuideline(point1, point2));
	}

	/**
	 * Returns map of added guidelines between incoming and outgoing road connection points.
	 */
	@MireMexInternalLibraryAPI
	public Map<Pair<RoadConnectionPoint, RoadConnectionPoint>, List<MarkupSegment>> getGuidelines() {
		return guidelines;
	}

	/**
	 * Returns road connection points of this element.
	 */
	@Override
	@MireMexInternalLibraryAPI
	public List<RoadConnectionPoint> getConnectionPoints() {
		return connectionPoints;
	}

	@Override
	void doInitialize() {
		super.doInitialize();
		if (pathEnds.isEmpty()) {
			error("This markup should connect at least one road");
		}
	}

	@MireMexInternalAPI
	@Override
	public void postInitialize() {
		super.postInitialize();
		Map<Road, List<RoadConnectionPoint>> incomingByPath = new HashMap<>();
		Map<Road, List<RoadConnectionPoint>> outgoingByPath = new HashMap<>();
		for (PathEnd<Road> pathEnd : pathEnds) {
			Road path = pathEnd.getPath();
			List<RoadConnectionPoint> pathIncomingPoints = new ArrayList<>();
			// A road's outgoing points at this end become this intersection's incoming points, and
			// its incoming points become outgoing ones.
			for (RoadConnectionPoint c : path.getOutgoingConnectionPoints(pathEnd.getType())) {
				RoadConnectionPoint conn = c.createConnectedPoint(this);
				incomingPoints.add(conn);
				pathIncomingPoints.add(conn);
			}
			List<RoadConnectionPoint> pathOutgoingPoints = new ArrayList<>();
			for (RoadConnectionPoint c : path.getIncomingConnectionPoints(pathEnd.getType())) {
				RoadConnectionPoint conn = c.createConnectedPoint(this);
				outgoingPoints.add(conn);
				pathOutgoingPoints.add(conn);
			}
			incomingByPath.put(path, pathIncomingPoints);
			outgoingByPath.put(path, pathOutgoingPoints);
		}
		// connectionPoints holds all incoming points first, then all outgoing points.
		connectionPoints.addAll(incomingPoints);
		connectionPoints.addAll(outgoingPoints);

		for (RoadLanesConnector connector : laneConnectors) {
			RoadConnectionPoint from, to;
			try {
				// startRoadLane and endRoadLane index the per-road lists built above. An unknown
				// road gives a null list and an out-of-range lane an index error; both are
				// reported as one error.
				from = incomingByPath.get(connector.startRoad).get(connector.startRoadLane);
				to = outgoingByPath.get(connector.endRoad).get(connector.endRoadLane);
			} catch (NullPointerException | IndexOutOfBoundsException e) {
				throw formatError("Roads/lanes not found: %s", connector);
			}
			List<MarkupSegment> guideline = connector.guideLine != null ? connector.guideLine :
				generateDefaultGuideline(from, to);
			setGuideline(from, to, guideline);
			connectorByGuideline.put(guideline, connector);
		}

		// Runs after the points and guidelines exist. buildBoundary still reads pathEnds, so
		// pathEnds must be cleared only after it.
		checkConnectionPoints();
		initLaneOrder();
		initPointsOrder();
		buildBoundary(areaSegments, pathEnds);

		// From here on the connector list cannot change. The addConnection methods are also
		// blocked by ensureNotInitialized.
		laneConnectors = Collections.unmodifiableList(laneConnectors);

		// pathEnds is transient and null after initialization, so code reading it later must run
		// before this line.
		pathEnds = null; // we don't need that any more
	}

	/**
	 * Adds additional road to this junction.
	 */
	public void addRoad(Road road, PathEndType type) {
		// Roads can only be added before initialization, while pathEnds still exists.
		ensureNotInitialized();
		pathEnds.add(new PathEnd<>(road, type));
	}

	/**
	 * Add traffic connector between given lanes of roads (traffic connectors without guideline).
	 */
	public void addConnection(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane) {
		ensureNotInitialized();
		laneConnectors.add(new RoadLanesConnector(startRoad, startRoadLane, endRoad, endRoadLane));
	}

	/**
	 * Add traffic connector between lanes of roads with explicit guideline.
	 */
	public void addConnection(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane,
							  MarkupSegment... guideLine)
	{
		ensureNotInitialized();
		laneConnectors
			.add(new RoadLanesConnector(startRoad, startRoadLane, endRoad, endRoadLane, guideLine));
	}

	/**
	 * Add traffic connector between lanes of roads with explicit guideline.
	 */
	public void addConnection(Road startRoad, int startRoadLane, Road endRoad, int endRoadLane,
		List<MarkupSegment> guideLine)
	{
		ensureNotInitialized();
		laneConnectors
			.add(new RoadLanesConnector(startRoad, startRoadLane, endRoad, endRoadLane, guideLine));
	}

	/**
	 * Returns list of road traffic connectors that determine elements guidelines.
	 */
	public List<RoadLanesConnector> getLanesConnectors() {
		return laneConnectors;
	}

	private List<MarkupSegment> buildBoundary(List<MarkupSegment> result,
		List<PathEnd<Road>> endsList)
	{
		// sort points by clockwise order of incoming (!) points about center of junction
		int n = endsList.size();
		Point center = new Point();
		for (int i = 0; i < n; ++i) {
			Position p = getEndPosition(endsList.get(i));
			center.x += p.x;
			center.y += p.y;
		}
		// The center is the mean of all end positions. An empty list would give NaN here, but
		// doInitialize rejects a junction with no roads.
		center.x *= (1.0 / n);
		center.y *= (1.0 / n);

		Comparator<PathEnd<Road>> comp = new Comparator<PathEnd<Road>>() {
			@Override
			public int compare(PathEnd<Road> o1, PathEnd<Road> o2) {
				Position p1 = getEndPosition(o1);
				Position p2 = getEndPosition(o2);
				p1.translate(-center.x, -center.y, -center.z);
				p2.translate(-center.x, -center.y, -center.z);
				// Sorts ends by descending angle around the center, i.e. clockwise. Angles lie in
				// [0, 2π), so ends at 0, π/2 and π sort as π, π/2, 0. Casting signum to int keeps
				// only -1, 0 or 1.
				return (int)Math.signum(angle(p2) - angle(p1));
			}

			private double angle(Position p) {
				double a = Math.atan2(p.y, p.x);
				// atan2 returns (-π, π]. A tiny negative angle from rounding is snapped to 0 so it
				// does not wrap to nearly 2π and jump to the front of the order.
				if (MarkupGeometry.isNearZero(a)) {
					// due to noise
					a = 0.0;
				} else if (a < 0) {
					a += 2 * Math.PI;
				}
				return a;
			}
		};


		List<PathEnd<Road>> sorted = new ArrayList<>(endsList);
		Collections.sort(sorted, comp);
		// generate crossroad's boundary points
		Point curInLeft = new Point(), curInRight = new Point();
		Point curOutLeft = new Point(), curOutRight = new Point();
		Point prevOutRightGuide = new Point(), curInLeftGuide = new Point();
		Point curInLeftEdge = new Point();
		for (int i = 0; i < n; ++i) {
			PathEnd<Road> cur = sorted.get(i);
			// The index wraps, so the last end pairs with the first and the boundary closes. With
			// one road, cur and next are the same end.
			PathEnd<Road> next = sorted.get((i + 1) % n);

			// cur, right edge
			computeLaneEdgePoints(cur, curOutRight, prevOutRightGuide, false);
			// cur, left edge
			computeLaneEdgePoints(cur, curInLeft, curInLeftGuide, true);
			// next, right edge
			computeLaneEdgePoints(next, curInRight, curInLeftEdge, false);
			// next, left edge
			computeLaneEdgePoints(next, curOutLeft, prevOutRightGuide, true);

			Road path = cur.getPath();
			// A one-way road, or one with a drawn or zero-width median strip, is closed by one
			// straight edge. Otherwise the boundary runs in to the median edge, curves across to
			// the other side and runs out again.
			if (path.getForwardLanesCount() == 0 || path.getBackwardLanesCount() == 0 ||
				path.getMedianStripColor() != null || path.getMedianStripTexture() != null ||
				MarkupGeometry.getMedianStripWidth(path) == 0)
			{
				// join edge points
				MarkupGeometry.addSegment(result, MarkupGeometry.createLine(curOutRight, curInLeft));
			} else {
				Point prevInRight = new Point(), prevInRightGuide = new Point();
				Point nextOutLeft = new Point(), nextOutLeftGuide = new Point();
				computeLanePoints(cur, prevInRight, prevInRightGuide, 0, false);
				computeLanePoints(cur, nextOutLeft, nextOutLeftGuide, 0, true);
				MarkupGeometry.addSegment(result, MarkupGeometry.createLine(curOutRight, prevInRight));
				MarkupGeometry.addCurve(result, prevInRight, prevInRightGuide, nextOutLeft,
					nextOutLeftGuide);
				MarkupGeometry.addSegment(result, MarkupGeometry.createLine(nextOutLeft, curInLeft));
			}
			MarkupGeometry.addCurve(result, curInLeft, curInLeftGuide, curInRight, curInLeftEdge);
		}
		return result;
	}

	private void computeLanePoints(PathEnd<Road> pathEnd, Point result, Point guidePoint,
		int laneNumber, boolean usePathPlacementAngle)
	{
		double laneSize = roadNetwork.getLaneWidth();
		double pathEndCorrection = MarkupGeometry.getMedianStripWidth(pathEnd.getPath()) / 2.0;
		Position p = getEndPosition(pathEnd);
		// Offset from the road centerline is lanes × lane width + half the median. For example, 2
		// lanes of width 3.5 with a median of 1 give 3.5 × 2 + 0.5 = 7.5.
		offsetPoint(result, p, laneSize * laneNumber + pathEndCorrection, usePathPlacementAngle);
		computeGuidePoint(guidePoint, p, result);
	}

	private static Position getEndPosition(PathEnd<Road> pathEnd) {
		Road path = pathEnd.getPath();
		Position p;
		// At a BEGIN end the segment's rotation points into the road. Adding π makes it point out
		// of the road into the intersection, the same as at an END end.
		if (pathEnd.getType() == PathEndType.BEGIN) {
			p = path.getSegment(0).getStart(null);
			// we need place where path actually ends but not where path placement is specified, so
			// turn the guide at 180 degrees
			p.rotation += Math.PI;
		} else {
			p = path.getSegment(path.getSegmentCount() - 1).getEnd(null);
		}
		return p;
	}

	private void computeLaneEdgePoints(PathEnd<Road> pathEnd, Point result, Point guidePoint,
		boolean isLeft)
	{
		final Road path = pathEnd.getPath();
		// we should count lanes from right to left
		final boolean leftHand =
			path.getRoadNetwork().getDrivingDirection() == RoadDrivingDirection.ROAD_LEFT_HAND;
		final int leftLanes, rightLanes;
		// The lane sides follow from the end type and the driving side. A BEGIN end with
		// right-hand traffic, or an END end with left-hand traffic, puts backward lanes on the
		// left and forward lanes on the right; the other two cases swap them.
		if ((pathEnd.getType() == PathEndType.BEGIN) ^ leftHand) {
			// total direction is forward
			leftLanes = path.getBackwardLanesCount();
			rightLanes = path.getForwardLanesCount();
		} else {
			// total direction is backward
			leftLanes = path.getForwardLanesCount();
			rightLanes = path.getBackwardLanesCount();
		}
		computeLanePoints(pathEnd, result, guidePoint, isLeft ? leftLanes : rightLanes, isLeft);
	}

	private static Point offsetPoint(Point result, Position endPointPos, double distance,
		boolean isLeft)
	{
		double lonSign = 1;
		double signBias = isLeft ? lonSign : -lonSign;
		// Left is rotation + π/2 and right is rotation − π/2. With rotation 0 and distance 2, left
		// gives (x, y + 2) and right gives (x, y − 2).
		double lonAngle = endPointPos.rotation + signBias * Math.PI / 2;
		result.x = endPointPos.x + distance * Math.cos(lonAngle);
		result.y = endPointPos.y + distance * Math.sin(lonAngle);
		result.z = endPointPos.z;
		return result;
	}

	private static Point computeGuidePoint(Point result, Position placementPos,
		Point endOffsetPoint)
	{
		// The guide point lies 10 units beyond the offset point along the end's placement
		// rotation.
		double guideLen = 10.0;
		double angle = placementPos.rotation;
		result.x = endOffsetPoint.x + guideLen * Math.cos(angle);
		result.y = endOffsetPoint.y + guideLen * Math.sin(angle);
		result.z = endOffsetPoint.z;
		return result; // not used now
	}

	// presentation ------------

	@Override
	protected String getSvgElementName() {
		return "MarkupIntersection";
	}

	@Override
	protected void collectAttributes(List<String> names, List<String> values) {
		super.collectAttributes(names, values);
		if (hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
			PresentationUtils.addAttribute(names, values, "fill", MarkupGeometry.getFillSvg(roadNetwork));
			PresentationUtils.addAttribute(names, values, "d", MarkupGeometry.getPathSvg(areaSegments));
			for (List<MarkupSegment> list : guidelineLists) {
				PresentationUtils
					.addAttribute(names, values, "lane-connector", MarkupGeometry.getPathSvg(list));
			}
			PresentationUtils.addAttribute(names, values, "3d-area", MarkupGeometry.get3dAreaSvg(areaSegments));
		}
		if (hasFlag(PresentationUtils.FLAG_CONNECTOR_COLORS)) {
			String colors = "";
			for (Color c : connectorColors) {
				// Colors are space-separated, with a trailing space, in the same order as the
				// lane-connector attributes.
				colors += SVGUtils.svgColor(c) + " ";
			}
			PresentationUtils.addAttribute(names, values, "lane-connector-colors", colors);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void updateDynamicProperties() {
		for (int i = 0; i < guidelineLists.size(); i++) {
			Color color = Color.white;
			// When signal animation is hidden, every connector stays white.
			if (roadNetwork.isSignalStateAnimationVisible()) {
				List<MarkupSegment> guide = guidelineLists.get(i);
				RoadLanesConnector connector = connectorByGuideline.get(guide);
				if (connector != null && connector.getSignal() != null) {
					color = connector.getSignal().getColor();
				}
			}
			// connectorColors grows lazily to match guidelineLists. The flag is set only on a new
			// or changed color, so unchanged colors do not mark the attribute for update.
			if (connectorColors.size() <= i) {
				connectorColors.add(color);
				setFlag(PresentationUtils.FLAG_CONNECTOR_COLORS);
			} else if (!connectorColors.get(i).equals(color)) {
				connectorColors.set(i, color);
				setFlag(PresentationUtils.FLAG_CONNECTOR_COLORS);
			}
		}
		super.updateDynamicProperties();
	}

	// animation ------------

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		BoundingRectangle result = new BoundingRectangle();
		// Before postInitialize builds the boundary this returns an empty rectangle.
		areaSegments.forEach(bs -> result.add(bs.getBoundingRectangle()));
		return result;
	}

	private static final long serialVersionUID = -6412114235027299404L;

	private final List<RoadConnectionPoint> incomingPoints = new ArrayList<>();
	private final List<RoadConnectionPoint> outgoingPoints = new ArrayList<>();
	private final List<RoadConnectionPoint> connectionPoints = new ArrayList<>();

	private final Map<Pair<RoadConnectionPoint, RoadConnectionPoint>, List<MarkupSegment>>
		guidelines = new LinkedHashMap<>();
	private final List<List<MarkupSegment>> guidelineLists = new ArrayList<>();
	private final Map<List<MarkupSegment>, RoadLanesConnector>
		connectorByGuideline = new LinkedHashMap<>();
	private List<RoadLanesConnector> laneConnectors = new ArrayList<>();

	private final List<MarkupSegment> areaSegments = new ArrayList<>();
	private transient RoadBasicDataSource dataSource;

	@Deprecated
	private boolean showLaneConnectors = false;
	protected transient List<PathEnd<Road>> pathEnds = new ArrayList<>();

	private List<Color> connectorColors = new ArrayList<>();
}
