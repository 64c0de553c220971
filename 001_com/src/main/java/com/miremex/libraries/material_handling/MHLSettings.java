package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * The settings agent of the library in a model. The first block to start creates it unless the
 * model holds one; the blocks find it through the model's startup configuration.
 */
public class MHLSettings extends Agent {

	private static final long serialVersionUID = 1L;

	private EventExecutor eventExecutor;

	public MHLSettings(Engine engine, Agent owner, AgentList<? extends MHLSettings> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public MHLSettings() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MHLUtils.getStartupConf(this).setSettings(this);
	}

	@Override
	public void onDestroy() {
		MHLStartupConf startupConf = MHLUtils.getStartupConf(this);
		if (startupConf.getSettings() == this)
			startupConf.setSettings(null);
		super.onDestroy();
	}

	/**
	 * The executor that runs the library's events of this model in batches by time, created on
	 * first request.
	 */
	public EventExecutor getEventExecutor() {
		if (eventExecutor == null)
			eventExecutor = new EventExecutor(this);
		return eventExecutor;
	}

	/** How near (m) a transporter in free space must come to the end of a movement to reach it. */
	static final double FREE_SPACE_TOUCH_TOLERANCE = 0.1;

	/** How near (m) a transporter in free space must come to a passage between two polygons to pass it. */
	static final double FREE_SPACE_GATE_TOUCH_TOLERANCE = 0.1;

	/** Model time (s) after which a transporter that has not reached its movement's end skips to the next one. */
	static final double FREE_SPACE_STRING_PULL_TIMEOUT = 5;

	/** Model time (s) the straight line to a movement's end may stay blocked before the route is found again. */
	static final double FREE_SPACE_ROUTE_RECALCULATION_TIMEOUT = 5;

	/** Model time (s) between two searches for transporters that block each other. */
	static final double FREE_SPACE_DEADLOCK_UPDATE_INTERVAL = 1;

	/** The number of transporters in free space each thread takes. */
	static final int FREE_SPACE_MIN_AGENTS_FOR_THREAD = 100;

	/** Transporters in free space see and avoid each other. */
	static final boolean FREE_SPACE_VISION = true;

	static final boolean ENABLE_FREE_SPACE_CORRIDOR_MANAGER = false;

	static final boolean ENABLE_FREE_SPACE_COMMON_DEADLOCK_MANAGER = false;

	static final boolean ENABLE_FREE_SPACE_AREA_DEADLOCK_MANAGER = false;

	/**
	 * The model time between two updates of the transporters in free space.
	 */
	double freeSpaceUpdateTimestep(com.miremex.engine.TimeUnits units) {
		return com.miremex.engine.TimeUnits.SECOND.convertTo(0.1, units);
	}

	/**
	 * The controller of the storage's cells, kept by the rack module of the storage's space and
	 * created on first request.
	 */
	public com.miremex.libraries.modules.rack_system_module.StorageController getStorageController(com.miremex.engine.markup.Storage storage) {
		return com.miremex.libraries.modules.rack_system_module.RackModuleHelper.getHelper(storage.getSpace()).getStorageController(storage);
	}

	/** Whether traffic control pauses the model when it detects a collision. */
	static final boolean COLLISION_DETECTION_PAUSE = false;

	/** Side (m) of a cell of the grid each level keeps of its agents, obstacles and areas. */
	static final double LEVEL_GRID_CELL_SIZE = 2;

	/** How far (pixels) the triangulation of a level's navigation mesh may move a point. */
	double triangulationTolerance = 1e-6;

	/** The restricted areas a plain movement crosses, kept by the movement once a level has found them. */
	final java.util.Map<com.miremex.engine.routing.IMovement, java.util.List<com.miremex.libraries.modules.level_system.RestrictedAreaMovementIntersection>> intersectionCache = new java.util.concurrent.ConcurrentHashMap<>();

	/** The number of threads the transporters in free space are updated with; one uses the model's own. */
	int threadCount = 1;

	int getThreadCount() {
		return threadCount;
	}

	boolean useThreads() {
		return threadCount > 1;
	}

	private final RouteRegistry routeRegistry = new RouteRegistry();

	RouteRegistry getRouteRegistry() {
		return routeRegistry;
	}

	/**
	 * The routes the transporters in free space follow now, one a transporter.
	 */
	static class RouteRegistry implements java.io.Serializable {

		private static final long serialVersionUID = 1L;

		private final java.util.Map<Agent, Route> routes = new java.util.LinkedHashMap<>();

		void register(Agent agent, Route route) {
			routes.put(agent, route);
		}

		void unregister(Agent agent) {
			routes.remove(agent);
		}
	}

	/** Conveyor items are drawn at the middle of the whole agent, which may lie on two conveyors. */
	final boolean CONVEYOR_ANIMATION_BY_CENTER = true;

	/** The blocks build their network part when the model starts. */
	private boolean buildOnStartup = true;

	boolean isBuildOnStartup() {
		return buildOnStartup;
	}

	/** The library's controller of each markup element: conveyors, stations, positions, spurs' paths, nodes. */
	private final java.util.Map<Object, Agent> controllersByMarkup = new java.util.HashMap<>();

	/** The spur controller of each conveyor that has spurs. */
	private final java.util.Map<Object, Agent> spurControllersByPath = new java.util.HashMap<>();

	void registerController(Object markup, Agent controller) {
		controllersByMarkup.put(markup, controller);
	}

	void registerSpurController(Object path, Agent controller) {
		spurControllersByPath.put(path, controller);
	}

	/** The controller registered for the markup element, null if none. */
	@SuppressWarnings("unchecked")
	<C> C getPathController(Object markup) {
		return (C) controllersByMarkup.get(markup);
	}

	@SuppressWarnings("unchecked")
	<C> C spurControllerOf(Object path) {
		return (C) spurControllersByPath.get(path);
	}

	private final ConveyorRouteFinder pathFinder = new ConveyorRouteFinder();

	/** Finds the items' routes over the conveyor networks. */
	ConveyorRouteFinder getPathFinder() {
		return pathFinder;
	}

	/** The home slots of the transporters in the nodes of this model. */
	private final TransporterHomeRegistry homeLocations = new TransporterHomeRegistry();

	/** The transporters on each level. */
	private final java.util.Map<com.miremex.engine.markup.Level, java.util.Set<Agent>> levelTransporters = new java.util.HashMap<>();

	TransporterHomeRegistry getHomeLocations() {
		return homeLocations;
	}

	/** The transporters on the level, in order of arrival. */
	java.util.Set<Agent> getLevelTransporters(com.miremex.engine.markup.Level level) {
		return levelTransporters.computeIfAbsent(level, l -> new java.util.LinkedHashSet<>());
	}

	private final NetworkRouter router = new NetworkRouter();

	/** Finds the routes of the transporters along the paths and nodes of their networks. */
	NetworkRouter getRouter() {
		return router;
	}

	/** Line-guided transporters keep routes free of collisions at nodes and paths. */
	static final boolean LINE_GUIDED_TRAFFIC_CONTROL = true;

	/** A line-guided transporter looks ahead through a row of circles along its route instead of a rectangle. */
	static final boolean LINE_GUIDED_ADAPTIVE_VISION = true;

	/** The number of line-guided transporters each thread takes. */
	final int LINE_GUIDED_MIN_AGENTS_FOR_THREAD = 100;

	/** The selected transporter shows the geometry its motion planning uses. */
	boolean showKinematicGeometry = false;
}
