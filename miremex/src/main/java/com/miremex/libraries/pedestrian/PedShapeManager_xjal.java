/*
 * Keeps lazily built caches that turn pedestrian markup (target lines, areas, flow-statistics
 * lines, pathways, service points and lines, attractors, queue paths and serpentines) into the
 * line, polyline, point and location objects used for pedestrian movement. Every kind follows one
 * pattern: get looks in its map, and on a miss add calls create, stores the result and returns it,
 * while remove drops the entry so the next get builds a fresh one. Creation looks up the markup's
 * level through settings.getPedLevel, so settings must be set before such objects are requested.
 * The four pathway maps exist only after initPlainVariables runs, which doCreate and
 * setupPlainVariables_xjal call. doCreate also builds the agent's single level and its
 * presentation.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.markup.Pathway;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An agent that owns the markup-to-geometry caches and exposes settings as its only parameter of
 * its own; all other parameters go to the superclass.
 */
public class PedShapeManager_xjal  extends Agent {

	/**
	 * Source of the per-level pedestrian data; a null here makes any create method that calls
	 * settings.getPedLevel throw a NullPointerException.
	 */
	public PedSettings settings;

	@MireMexInternalCodegenAPI
public PedSettings _settings_DefaultValue_xjal() {
		PedShapeManager_xjal self = this;
		return null;
	}

	/**
	 * Returns early when the same reference is passed, so the change hooks run only on a real
	 * change: first onChange_settings_xjal with the previous value, then the general onChange.
	 */
	public void set_settings (PedSettings newValue) {
		if (newValue == this.settings) return;
		PedSettings old = settings;
		this.settings = newValue;
		onChange_settings_xjal(old);
		onChange();
	}

	/**
	 * Passes the current settings, not a previous one, to the hook.
	 */
	protected void onChange_settings() {
		onChange_settings_xjal(this.settings);
	}

	@MireMexInternalCodegenAPI
protected void onChange_settings_xjal(PedSettings old) {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		settings = _settings_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		switch (name) {
		case "settings":
			if (callOnChange)
				set_settings((PedSettings) value);
			else
				settings = (PedSettings) value;
			return true;
		default:
			return super.setParameter(name, value, callOnChange);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		switch (name) {
		case "settings":
			return (T) settings;
		default:
			return super.getParameter(name);
		}
	}

	@Override
	public String[] getParameterNames() {
		String[] result = parameterNames;
		if (result == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("settings");
			result = list.toArray(new String[list.size()]);
			parameterNames = result;
		}
		return result;
	}

	/********************************
	 * Custom var_injection
	 ********************************/

	private Map<Pathway, List<SerpentineNode>> pathwayLocations;
	/**
	 * Each pathway keeps separate line lists for the forward and reversed directions, since
	 * createLines gives different point and list order for each.
	 */
	private Map<Pathway, List<LineShape>> pathwayLines;

	private Map<Pathway, List<SerpentineNode>> reversedPathwayLocations;
	private Map<Pathway, List<LineShape>> reversedPathwayLines;

	/**
	 * Unlike the pathway maps, these maps are created with the object, so their get methods work
	 * before doCreate.
	 */
	private HashMap<Shape, LineShape> shapeLines = new HashMap<>();
	private HashMap<Shape, AreaContext> shapeLocations = new HashMap<>();
	private HashMap<Shape, PolylineShape> shapePolylines = new HashMap<>();
	private HashMap<Shape, Point> shapePoints = new HashMap<>();

	private HashMap<Obstacle, LineShape> obstacleLines = new HashMap<>();

	/**
	 * Shared by the TargetLine, PedFlowStatistics and AreaNode overloads; an entry stored through
	 * one overload is returned unchanged by the others for the same key.
	 */
	private HashMap<MarkupShape, AreaContext> markupLocations = new HashMap<>();
	private HashMap<MarkupShape, LineShape> markupLines = new HashMap<>();

	private HashMap<MarkupShape, PolylineShape> markupPolylines = new HashMap<>();
	private HashMap<ServicePoint, Point> servicePoints = new HashMap<>();
	private HashMap<ServiceLine, LineShape> serviceLines = new HashMap<>();
	private HashMap<Attractor, LevelNode> attractorLocations = new HashMap<>();
	private HashMap<QueuePath, PedQueuePath> queuePaths = new HashMap<>();
	private HashMap<QueueSerpentine, QueuePathPmValue> serpentinePaths = new HashMap<>();

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedShapeManager_xjal.class);

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/********************************
	 * Custom methods
	 ********************************/

	protected double toModel(Level level, double value) {
		// Divides by pixels per meter from the level's space scale; for example, with 20 pixels
		// per meter, 60 becomes 3.
		return value / getPixelsPerMeter(level);
	}

	protected double toAnimation(Level level, double value) {
		// The inverse of toModel: with 20 pixels per meter, 3 becomes 60.
		return value * getPixelsPerMeter(level);
	}

	protected LineShape createLine(Level level, Obstacle obstacle) {
		// Copies the obstacle's two end coordinates straight into a new line, with no scaling.
		return new LineShape(obstacle.getX1(), obstacle.getY1(), obstacle.getX2(), obstacle.getY2());
	}

	protected PolylineShape createPolyline(TargetLine markupShape) {
		return PedGeometry.create(markupShape);
	}

	protected PolylineShape addPolyline(TargetLine markupShape) {
		PolylineShape poly = createPolyline(markupShape);
		markupPolylines.put(markupShape, poly);
		return poly;
	}

	protected void removePolyline(TargetLine markupShape) {
		markupPolylines.remove(markupShape);
	}

	/**
	 * Lazy lookup: builds and stores a polyline on the first request and returns that same
	 * instance on later ones until removePolyline is called.
	 */
	protected PolylineShape getPolyline(TargetLine markupShape) {
		PolylineShape poly = markupPolylines.get(markupShape);
		if (poly == null)
			poly = addPolyline(markupShape);
		return poly;
	}

	protected AreaContext addLocation(TargetLine markupShape) {
		AreaContext location = createLocation(markupShape);
		markupLocations.put(markupShape, location);
		return location;
	}
	protected void removeLocation(TargetLine markupShape) {
		markupLocations.remove(markupShape);
	}

	public AreaContext getLocation(TargetLine markupShape) {
		AreaContext location = markupLocations.get(markupShape);
		if (location == null)
			location = addLocation(markupShape);
		return location;
	}

	/**
	 * Builds its own polyline instead of using the markupPolylines cache, so the route does not
	 * share an instance with getPolyline.
	 */
	protected AreaContext createLocation(TargetLine markupShape) {
		PolylineShape poly = createPolyline(markupShape);
		PedLevel_xjal pedLevel = settings.getPedLevel(markupShape.getLevel());
		return new PedRoute(pedLevel, poly);
	}


	protected AreaContext addLocation(PedFlowStatistics line) {
		AreaContext location = createLocation(line);
		markupLocations.put(line, location);
		return location;
	}

	protected void removeLocation(PedFlowStatistics line) {
		markupLocations.remove(line);
	}

	protected AreaContext getLocation(PedFlowStatistics line) {
		AreaContext location = markupLocations.get(line);
		if (location == null)
			location = addLocation(line);
		return location;
	}

	/**
	 * Flow-statistics lines become a SerpentineNode over a new line, not a route, and that line is
	 * built apart from the markupLines cache.
	 */
	protected AreaContext createLocation(PedFlowStatistics line) {
		LineShape lineShape = createLine(line);
		PedLevel_xjal pedLevel = settings.getPedLevel(line.getLevel());
		return new SerpentineNode(pedLevel, lineShape);
	}

	protected LineShape addLine(PedFlowStatistics line) {
		LineShape l = createLine(line);
		markupLines.put(line, l);
		return l;
	}
	protected void removeLine(PedFlowStatistics line) {
		markupLines.remove(line);
	}

	protected LineShape getLine(PedFlowStatistics line) {
		LineShape lineShape = markupLines.get(line);
		if (lineShape == null)
			lineShape = addLine(line);
		return lineShape;
	}

	protected LineShape createLine(PedFlowStatistics line) {
		return PedGeometry.create(line);
	}

	protected PolylineShape addPolyline(AreaNode markupShape) {
		PolylineShape poly = createPolyline(markupShape);
		markupPolylines.put(markupShape, poly);
		return poly;
	}

	protected void removePolyline(AreaNode markupShape) {
		markupPolylines.remove(markupShape);
	}

	protected PolylineShape getPolyline(AreaNode markupShape) {
		PolylineShape poly = markupPolylines.get(markupShape);
		if (poly == null)
			poly = addPolyline(markupShape);
		return poly;
	}

	protected PolylineShape createPolyline(AreaNode markupShape) {
		return PedGeometry.create(markupShape);
	}


	protected AreaContext addLocation(AreaNode markupShape) {
		AreaContext location = createLocation(markupShape);
		markupLocations.put(markupShape, location);
		return location;
	}
	protected void removeLocation(AreaNode markupShape) {
		markupLocations.remove(markupShape);
	}

	public AreaContext getLocation(AreaNode markupShape) {
		AreaContext location = markupLocations.get(markupShape);
		if (location == null)
			location = addLocation(markupShape);
		return location;
	}

	/**
	 * Same as the TargetLine case: a fresh polyline wrapped in a PedRoute on the markup's level.
	 */
	protected AreaContext createLocation(AreaNode markupShape) {
		PolylineShape poly = createPolyline(markupShape);
		PedLevel_xjal pedLevel = settings.getPedLevel(markupShape.getLevel());
		return new PedRoute(pedLevel, poly);
	}

	/**
	 * The reversed flag picks which of the two pathway maps gets the new list; both maps must
	 * already exist, that is, initPlainVariables must have run.
	 */
	protected List<SerpentineNode> addLocations(Pathway markupShape, boolean reversed) {
		List<SerpentineNode> result = createLocations(markupShape, reversed);
		if (reversed)
			reversedPathwayLocations.put(markupShape, result);
		else
			pathwayLocations.put(markupShape, result);

		return result;
	}

	protected void removeLocations(Pathway markupShape, boolean reversed) {
		if (reversed)
			reversedPathwayLocations.remove(markupShape);
		else
			pathwayLocations.remove(markupShape);
	}

	/**
	 * The lines these locations come from are cached separately, so removeLines alone does not
	 * change a location list that is already cached.
	 */
	protected List<SerpentineNode> getLocations(Pathway markupShape, boolean reversed) {
		List<SerpentineNode> result = reversed ? reversedPathwayLocations.get(markupShape) : pathwayLocations.get(markupShape);
		if (result == null)
			result = addLocations(markupShape, reversed);
		return result;
	}

	/**
	 * Builds one SerpentineNode per line of the pathway in the requested direction, reusing the
	 * cached lines. Each location keeps the full line plus a copy trimmed inwards at both ends.
	 */
	protected List<SerpentineNode> createLocations(Pathway markupShape, boolean reversed) {
		// Gets lines through the cache, so building locations also fills pathwayLines or
		// reversedPathwayLines.
		List<LineShape> lines = getLines(markupShape, reversed);
		List<SerpentineNode> result = new ArrayList<>(lines.size());
		PedLevel_xjal pedLevel = settings.getPedLevel(markupShape.getLevel());
		// Two trim distances are tried: the larger 0.5 first, then 0.25, then none.
		double defaultOffset = pedLevel.toPixelUnits(0.25);
		double additionalOffset = pedLevel.toPixelUnits(0.5);

		for (LineShape line : lines) {
			// shrink the offset for short lines
			double offset = additionalOffset;
			double length = line.getLength();
			// Picks the largest offset that still leaves a line of some length; the 1E-5 margin
			// makes a line exactly twice the offset long fall to the next step. Example with
			// additional offset 10 and default 5: length 25 keeps 10, length 15 gets 5 (below
			// 20.00001 but above 10.00001), length 8 gets 0.
			if (length < offset * 2 + 1E-5)
				offset = defaultOffset;
			if (length < offset * 2 + 1E-5)
				offset = 0;

			// move both ends inwards by the offset
			Point p1 = PedGeometry.offset(line.getPoint(0), line.getPoint(1), offset);
			Point p2 = PedGeometry.offset(line.getPoint(1), line.getPoint(0), offset);
			LineShape line1 = new LineShape(p1, p2);
			// Only the trimmed line goes to the node; the result has the same count and order as
			// the line list.
			SerpentineNode location = new SerpentineNode(pedLevel, line1);
			result.add(location);
		}

		return result;
	}

	protected LineShape addLine(ServiceLine markupShape) {
		LineShape result = createLine(markupShape);
		serviceLines.put(markupShape, result);
		return result;
	}

	protected void removeLine(ServiceLine markupShape) {
		serviceLines.remove(markupShape);
	}

	protected LineShape getLine(ServiceLine markupShape) {
		LineShape result = serviceLines.get(markupShape);
		if (result == null)
			result = addLine(markupShape);
		return result;
	}

	protected Point addPoint(ServicePoint markupShape) {
		Point result = createPoint(markupShape);
		servicePoints.put(markupShape, result);
		return result;
	}

	protected void removePoint(ServicePoint markupShape) {
		servicePoints.remove(markupShape);
	}

	protected Point getPoint(ServicePoint markupShape) {
		Point result = servicePoints.get(markupShape);
		if (result == null)
			result = addPoint(markupShape);
		return result;
	}

	/**
	 * The point depends only on the service point's own geometry.
	 */
	protected Point createPoint(ServicePoint markupShape) {
	Point point = PedGeometry.create(markupShape);
		ServiceBase sbase = (ServiceBase) markupShape.getOwner();
		return point;
	}

	protected LineShape createLine(ServiceLine markupShape) {
		return PedGeometry.create(markupShape);
	}

	protected LevelNode createLocation(Attractor markupShape) {
		// The level comes from the attractor's owner, not the attractor, and the attractor and its
		// orientation go with the point into the location.
		Level level = markupShape.getOwner().getLevel();
		PedLevel_xjal pedLevel = settings.getPedLevel(level);
		Point point = PedGeometry.create(markupShape);
		AttractorLocation location = new AttractorLocation(pedLevel, point, markupShape, markupShape.getOrientation());
		return location;
	}

	protected LevelNode addLocation(Attractor attractor) {
		LevelNode location = createLocation(attractor);
		attractorLocations.put(attractor, location);
		return location;
	}

	protected void removeLocation(Attractor attractor) {
		attractorLocations.remove(attractor);
	}

	protected LevelNode getLocation(Attractor attractor) {
		LevelNode location = attractorLocations.get(attractor);
		if(location == null)
			location = addLocation(attractor);
		return location;
	}

	protected List<LineShape> addLines(Pathway markupShape, boolean reversed) {
		List<LineShape> result = createLines(markupShape, reversed);
		if (reversed)
			reversedPathwayLines.put(markupShape, result);
		else
			pathwayLines.put(markupShape, result);
		return result;
	}

	protected void removeLines(Pathway markupShape, boolean reversed) {
		if (reversed)
			reversedPathwayLines.remove(markupShape);
		else
			pathwayLines.remove(markupShape);
	}

	protected List<LineShape> getLines(Pathway markupShape, boolean reversed) {
		List<LineShape> result = reversed ? reversedPathwayLines.get(markupShape) : pathwayLines.get(markupShape);
		if (result == null)
			result = addLines(markupShape, reversed);
		return result;
	}

	/**
	 * Each segment must be a MarkupSegmentLine, or the cast throws a ClassCastException.
	 */
	protected List<LineShape> createLines(Pathway markupShape, boolean reversed) {
		List<? extends MarkupSegment> segments = markupShape.getSegments();
		List<LineShape> result = new ArrayList<>(markupShape.getSegmentCount());
		for (MarkupSegment segment : segments) {
			MarkupSegmentLine segLine = (MarkupSegmentLine) segment;
			LineShape line = PedGeometry.create(segLine);
			// In the forward direction the first two entries of the point array from getPoints are
			// swapped; the reversed direction keeps the segment's own point order.
			if (!reversed) {
				// swap points
				Point[] pnts = line.getPoints();
				Point tmp = pnts[0];
				pnts[0] = pnts[1];
				pnts[1] = tmp;
			}
			result.add(line);
		}
		// In the reversed direction the list is reversed instead, so the last segment comes first.
		if (reversed)
			Collections.reverse(result);   // reverse lines order
		return result;
	}

	protected PedQueuePath createQueuePath(QueuePath markupShape) {
		// As with attractors, the level comes from the owning shape.
		Level level = markupShape.getOwner().getLevel();
		return new PedQueuePath(settings.getPedLevel(level), markupShape);
	}

	protected PedQueuePath getQueuePath(QueuePath markupShape) {
		PedQueuePath path = queuePaths.get(markupShape);
		if (path == null)
			path = addQueuePath(markupShape);
		return path;
	}

	protected PedQueuePath addQueuePath(QueuePath markupShape) {
		PedQueuePath path = createQueuePath(markupShape);
		queuePaths.put(markupShape, path);
		return path;
	}

	protected void removeQueuePath(QueuePath markupShape) {
		queuePaths.remove(markupShape);
	}

	protected LineShape createLine(Level level, Point[] points) {
		// Uses only the first two points; an array shorter than two throws an
		// ArrayIndexOutOfBoundsException.
		LineShape line = new LineShape(points[0].x, points[0].y, points[1].x, points[1].y);
		return line;
	}

	double getPixelsPerMeter(Level level) {
		// Scale factor used by toModel and toAnimation.
		return level.getSpace().getScale().pixelsPerUnit(LengthUnits.METER);
	}

	protected QueuePathPmValue createQueuePath(QueueSerpentine markupShape) {
		// Serpentine queues get a QueuePathPmValue, stored in their own map apart from plain queue
		// paths.
		Level level = markupShape.getOwner().getLevel();
		return new QueuePathPmValue(settings.getPedLevel(level), markupShape);
	}

	protected QueuePathPmValue getQueuePath(QueueSerpentine markupShape) {
		QueuePathPmValue serpentine = serpentinePaths.get(markupShape);
		if (serpentine == null)
			serpentine = addQueuePath(markupShape);
		return serpentine;
	}

	protected QueuePathPmValue addQueuePath(QueueSerpentine markupShape) {
		QueuePathPmValue serpentine = createQueuePath(markupShape);
		serpentinePaths.put(markupShape, serpentine);
		return serpentine;
	}

	protected void removeQueuePath(QueueSerpentine markupShape) {
		serpentinePaths.remove(markupShape);
	}

	/********************************
	 * STATECHARTS
	 ********************************/

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 1;

	private double currentTime() {
		return time();
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
		return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		// Needs the level made in createLevels, which the constructors reach through
		// initializeStructure.
		level.addAll();
	}

	protected Level level;

	private Level [] levelArray;

	protected ShapeTopLevelPresentationGroup presentation;

	protected ShapeModelElementsGroup icon;

	@Override
	public Level[] getLevels() {
		return levelArray;
	}

	@MireMexInternalCodegenAPI
	private void initLabels() {
	}

	/**
	 * Called after levels are created.
	 */
	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
	}

	/**
	 * Called after new presentation is created.
	 */
	@MireMexInternalCodegenAPI
	private void onPresentationCreated() {
	}

	private void createLevels()  {
		// Level created through the constructors' initializeStructure; doCreate later fills and
		// initializes it.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		levelArray = new Level[] { level };

		initLabels();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	/**
	 * Builds the level structure right away, so level exists before doCreate.
	 */
	public PedShapeManager_xjal(Engine engine, Agent owner, AgentList<? extends PedShapeManager_xjal> aPopulation) {
		super(engine, owner, aPopulation);
		initializeStructure();
	}

	/**
	 * This function is called when agent is removed from one owner collection and added to another.
	 * Attention: in new collection current index may be different!
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		refreshOwner();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initializeStructure();
	}

	@MireMexInternalCodegenAPI
	private void initializeStructure()  {
		createLevels();
		refreshOwner();
	}

	@MireMexInternalCodegenAPI
	private void refreshOwner() {
	}

	/**
	 * Neither settings nor the level is set here.
	 */
	public PedShapeManager_xjal()  {

	}

	public PedShapeManager_xjal(PedSettings settings)  {
		// Assigns settings directly, so no change hooks run.
		markParametersAreSet();
		this.settings = settings;

	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {

		// The steps below run in order: the pathway maps are reset, the level is filled and
		// initialized, and only then is it placed in the presentation group, followed by the icon,
		// space and initial conditions.
		super.doCreate();

		// Each run of doCreate replaces the pathway maps with empty ones, so earlier pathway lines
		// and locations are dropped.
		initPlainVariables();

		Map<String, Object> collections = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", LinkedHashMap::new);


		onLevelsCreated();
		addLevelElements();
		/** initialize levels */
		level.initialize();


		// The top-level presentation holds only the one level.
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0,
			new Object[]{level});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);


		icon = new ShapeModelElementsGroup(this,
		  getElementProperty("com.miremex.libraries.pedestrian.PedShapeManager_xjal.icon", "modelElementDescriptors"));

		icon.setIconOffsets(0,0);

		setupSpace(500, 500, 0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);


		setupInitialConditions_xjal(PedShapeManager_xjal.class);

		/** execute custom code after presentation is created */
		onPresentationCreated();
	}
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Sets a speed of 1/60 meters per second only when the new extension is both a
		// spatial-metrics and a space-type extension and the agent's current spatial-metrics
		// extension is not a space-type one.
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed(1.0 / 60.0, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// These four maps are null until this runs; the pathway get and add methods throw a
		// NullPointerException before then.
		pathwayLocations = new HashMap<>();
		pathwayLines = new HashMap<>();

		reversedPathwayLocations = new HashMap<>();
		reversedPathwayLines = new HashMap<>();
	}

	public PedSettings get_PedSettings() {
		// Returns the owner only when it is a PedSettings, else null; it is not tied to the
		// settings field.
		Agent owner = getOwner();
		if (owner instanceof PedSettings) return (PedSettings)owner;
		else return null;
	}

	@Override
	public AgentList<? extends PedShapeManager_xjal> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedShapeManager_xjal> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB (LoggingType loggingType) {
		// This agent never logs to the database for any logging type.
		return false;
	}
}
