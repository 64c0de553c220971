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
		if (taskExecutor != null) {
			taskExecutor.shutdown();
			taskExecutor = null;
		}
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



	/**
	 * The downtime that a crane's or lift's fail() starts and repair() stops: a failure whose task
	 * waits until the repair, where it stands.
	 */
	public final com.miremex.libraries.processmodeling.Downtime<com.miremex.engine.IMaintenanceable> fail_repair = new com.miremex.libraries.processmodeling.Downtime<com.miremex.engine.IMaintenanceable>(
			com.miremex.libraries.processmodeling.Downtime.ActivityType.ACTIVITY_FAILURE, false, com.miremex.libraries.processmodeling.Seize.DEST_ENTITY,
			com.miremex.libraries.processmodeling.Downtime.MoveBeforeDowntime.STAY_WHERE_IT_IS, com.miremex.libraries.processmodeling.MoveTo.DEST_XYZ) {
		private static final long serialVersionUID = 1L;

		@Override
		public TaskType taskType() {
			return TaskType.TASK_WAIT_CALLBACK;
		}

		/** The equipment waits for its repair, however long. */
		@Override
		public double taskDuration(com.miremex.engine.IMaintenanceable guest) {
			return 0;
		}

		/** A failure takes the equipment down at once, whatever it does, and nothing preempts it. */
		@Override
		public double priority(com.miremex.engine.IMaintenanceable guest) {
			return Double.POSITIVE_INFINITY;
		}

		@Override
		public boolean mayPreempt(com.miremex.engine.IMaintenanceable guest) {
			return true;
		}

		@Override
		public com.miremex.libraries.processmodeling.ResourcePreemptionPolicy preemptionPolicy(com.miremex.engine.IMaintenanceable guest) {
			return com.miremex.libraries.processmodeling.ResourcePreemptionPolicy.PP_TERMINATE;
		}
	};

	private final java.util.Map<com.miremex.engine.markup.Crane<?>, ICraneController> craneControllers = new java.util.LinkedHashMap<>();
	private final java.util.Map<com.miremex.engine.markup.Robot<?>, RobotController_xjal> robotControllers = new java.util.LinkedHashMap<>();
	private final java.util.Map<com.miremex.engine.markup.Lift<?>, LiftController_xjal<?>> liftControllers = new java.util.LinkedHashMap<>();

	/**
	 * Makes the controller of the crane, once: a jib crane gets its own controller, an overhead crane
	 * one controller for all its bridges.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void bind(com.miremex.engine.markup.Crane crane) {
		if (crane instanceof com.miremex.engine.markup.OverheadCraneBridge)
			crane = ((com.miremex.engine.markup.OverheadCraneBridge) crane).getCrane();
		if (craneControllers.containsKey(crane))
			return;
		if (crane instanceof com.miremex.engine.markup.JibCrane) {
			JibCraneController_xjal controller = new JibCraneController_xjal((com.miremex.engine.markup.JibCrane) crane);
			craneControllers.put(crane, controller);
			controller.createAndStart(this);
			controller.build();
		} else {
			OverheadCraneMultiController_xjal controller = new OverheadCraneMultiController_xjal((com.miremex.engine.markup.OverheadCrane) crane);
			craneControllers.put(crane, controller);
			controller.createAndStart(this);
			controller.build();
		}
	}

	/** The controller of the crane (of its overhead crane for a bridge), made on first request. */
	public ICraneController getController(com.miremex.engine.markup.Crane<?> crane) {
		com.miremex.engine.markup.Crane<?> key = crane instanceof com.miremex.engine.markup.OverheadCraneBridge
				? ((com.miremex.engine.markup.OverheadCraneBridge) crane).getCrane() : crane;
		if (!craneControllers.containsKey(key))
			bind(key);
		return craneControllers.get(key);
	}

	/** The controller of the robot, made on first request. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public RobotController_xjal getController(com.miremex.engine.markup.Robot robot) {
		RobotController_xjal controller = robotControllers.get(robot);
		if (controller == null) {
			controller = new RobotController_xjal(robot);
			robotControllers.put(robot, controller);
			controller.createAndStart(this);
			controller.build();
		}
		return controller;
	}

	/** The controller of the lift (of its main landing), made on first request. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LiftController_xjal getLiftController(com.miremex.engine.markup.Lift lift) {
		if (lift.getMainLanding() != null)
			lift = lift.getMainLanding();
		LiftController_xjal controller = liftControllers.get(lift);
		if (controller == null) {
			controller = new LiftController_xjal(lift);
			liftControllers.put(lift, controller);
			controller.createAndStart(this);
			controller.build();
		}
		return controller;
	}

	/*
	 * Transporter networks (path-guided transporters): the controllers of their paths and nodes.
	 */
	@com.miremex.engine.MireMexCustomSerialization
	private transient java.util.Map<com.miremex.engine.markup.Network, TransporterNetworkSystem_xjal> networkControllers = new java.util.LinkedHashMap<>();

	/**
	 * The system that controls the network's paths and nodes, created on first request.
	 */
	TransporterNetworkSystem_xjal getNetworkController(com.miremex.engine.markup.Network network) {
		TransporterNetworkSystem_xjal system = networkControllers.get(network);
		if (system == null) {
			system = new TransporterNetworkSystem_xjal(getEngine(), this, null);
			system.markParametersAreSet();
			system.settings = this;
			system.markup = network;
			networkControllers.put(network, system);
			system.create();
			system.start();
		}
		return system;
	}

	TransporterPathController_xjal<?> getPathController(com.miremex.engine.markup.Path path) {
		return getNetworkController(path.getNetwork()).getOrCreatePathController(path);
	}

	TransporterNodeController_xjal<?> getNodeController(com.miremex.engine.markup.Node node) {
		return getNetworkController(node.getNetwork()).getOrCreateNodeController(node);
	}



	private final java.util.Map<com.miremex.engine.markup.Level, LevelSystem> levelSystems = new java.util.LinkedHashMap<>();
	private FreeSpaceAreaManager freeSpaceAreaManager;
	private transient java.util.concurrent.ExecutorService taskExecutor;

	/**
	 * The level system of the level, created and initialized on first request.
	 */
	LevelSystem getLevelSystem(com.miremex.engine.markup.Level level) {
		LevelSystem levelSystem = levelSystems.get(level);
		if (levelSystem == null) {
			levelSystem = new LevelSystem(this, level);
			levelSystems.put(level, levelSystem);
			levelSystem.init();
		}
		return levelSystem;
	}

	FreeSpaceAreaManager getFreeSpaceAreaManager() {
		if (freeSpaceAreaManager == null)
			freeSpaceAreaManager = new FreeSpaceAreaManager(this);
		return freeSpaceAreaManager;
	}

	/**
	 * The transporters' use of the restricted area, kept by the level system of the area's level.
	 */
	AreaNodeState getAreaState(com.miremex.engine.markup.AreaNode<?> area) {
		return getLevelSystem(area.getLevel()).getAreaState(area);
	}

	/**
	 * Runs the tasks on the library's threads and returns once none of them is still running; a
	 * task's failure is thrown here, for the given controller.
	 */
	<T extends Runnable> void runTasks(Object controller, java.util.List<T> tasks, java.util.function.Predicate<T> running) {
		if (taskExecutor == null)
			taskExecutor = java.util.concurrent.Executors.newFixedThreadPool(threadCount, r -> {
				Thread thread = new Thread(r, "MHL tasks");
				thread.setDaemon(true);
				return thread;
			});
		java.util.List<java.util.concurrent.Future<?>> futures = new java.util.ArrayList<>(tasks.size());
		for (T task : tasks)
			futures.add(taskExecutor.submit(task));
		try {
			for (java.util.concurrent.Future<?> future : futures)
				future.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new TransporterFleet.TransporterFleetException(e, "Interrupted while updating %s", controller);
		} catch (java.util.concurrent.ExecutionException e) {
			throw new TransporterFleet.TransporterFleetException(e.getCause(), "Error occurred while updating %s", controller);
		}
		if (tasks.stream().anyMatch(running))
			throw new TransporterFleet.TransporterFleetException("Tasks of %s did not finish", controller);
	}

	private transient com.miremex.engine.DynamicEvent freeSpaceUpdate;

	/**
	 * Moves the transporters of every level on, in free space and on paths (where they look ahead
	 * for other transporters), after one update timestep, and again after each timestep while any
	 * level holds transporters.
	 */
	void scheduleFreeSpaceUpdate() {
		if (freeSpaceUpdate != null)
			return;
		freeSpaceUpdate = new com.miremex.engine.DynamicEvent(this, freeSpaceUpdateTimestep(com.miremex.engine.TimeUnits.SECOND), com.miremex.engine.TimeUnits.SECOND) {
			private static final long serialVersionUID = 1L;

			@Override
			public void execute() {
				super.execute();
				freeSpaceUpdate = null;
				boolean occupied = false;
				for (LevelSystem levelSystem : new java.util.ArrayList<>(levelSystems.values())) {
					levelSystem.updateControllers(null);
					levelSystem.updateDensityMap();
					occupied |= !levelSystem.getAgents().isEmpty();
				}
				if (occupied)
					scheduleFreeSpaceUpdate();
			}
		};
	}

	/**
	 * The route of a transporter through free space, or null if there is none: over the navigation
	 * mesh of the source's level, and for a target on another level through a level gate of the
	 * source's level paired with one of the target's. Pulled taut, the route keeps the agent's
	 * clearance from the passages' ends.
	 */
	Route findRoute(Agent agent, LocationXYZ source, ILocation target, boolean pullTaut) {
		com.miremex.engine.Point from = ILocation.getXYZ(source);
		com.miremex.engine.Point to = MarkupUtils.getLocationPoint(target);
		com.miremex.engine.markup.Level level = source.getLevel();
		com.miremex.engine.routing.RouteData data = null;
		if (target.getLevel() == level) {
			data = getLevelSystem(level).findMovements(agent, from, to, null);
		} else {
			for (com.miremex.engine.markup.LevelGate gate : level.getGates()) {
				if (!(gate.getPairedPort() instanceof com.miremex.engine.markup.LevelGate)
						|| ((com.miremex.engine.markup.LevelGate) gate.getPairedPort()).getLevel() != target.getLevel())
					continue;
				com.miremex.engine.markup.LevelGate exit = (com.miremex.engine.markup.LevelGate) gate.getPairedPort();
				com.miremex.engine.routing.RouteData toGate = getLevelSystem(level).findMovements(agent, from, gate.getCentroid(), gate);
				com.miremex.engine.routing.RouteData fromGate = getLevelSystem(exit.getLevel()).findMovements(agent, exit.getCentroid(), to, null);
				if (toGate != null && fromGate != null) {
					data = toGate;
					data.addPortMovement(gate, exit);
					data.add(fromGate);
					break;
				}
			}
		}
		if (data == null)
			return null;
		if (pullTaut)
			new com.miremex.libraries.modules.navigation_mesh.NavMeshFunnelAlgorithm().stringPull(data,
					ConveyUtils.getClearanceRadius(agent, com.miremex.engine.AgentConstants.METER), true);
		return new Route(source, target, data);
	}



	private TransporterControl<?> transporterControl;
	private TransporterTrafficControl trafficControl;

	/** The model's TransporterControl block registers itself here when it is built. */
	void registerTransporterControl(TransporterControl<?> control) {
		transporterControl = control;
	}

	/**
	 * The model's TransporterControl block: the routing and traffic rules of the path-guided
	 * transporters. A model without one gets one with the default rules on first request.
	 */
	@SuppressWarnings("rawtypes")
	TransporterControl getTransporterControl() {
		if (transporterControl == null) {
			TransporterControl<?> control = new TransporterControl<>();
			control.createAndStart(this);
			control.build();
		}
		return transporterControl;
	}

	/** Keeps the path-guided transporters from colliding on the paths and in the nodes; made on first request. */
	TransporterTrafficControl getTrafficControl() {
		if (trafficControl == null)
			trafficControl = new TransporterTrafficControl(this);
		return trafficControl;
	}

	/** The movements of a transporter's route through free space, or null if there is none. */
	com.miremex.engine.routing.RouteData findRouteData(com.miremex.engine.Agent agent, ILocation origin, ILocation destination) {
		Route route = findRoute(agent, (LocationXYZ) origin, destination, false);
		return route == null ? null : route.getData();
	}



	private final java.util.Map<com.miremex.engine.markup.ConveyorNetwork, ConveyorSystem_xjal> conveyorSystems = new java.util.LinkedHashMap<>();

	/**
	 * With build on startup, the conveyor networks of the model's levels get their conveyor
	 * systems before the blocks build: the settings start inside the first block's startup.
	 */
	@Override
	public void onStartup() {
		super.onStartup();
		if (!isBuildOnStartup())
			return;
		for (com.miremex.engine.markup.Level level : getRootAgent().getLevels())
			for (com.miremex.engine.markup.ConveyorNetwork network : level.getConveyorNetworks())
				getConveyorSystem(network);
	}

	/**
	 * The conveyor system of the network, made and built on first request: building registers the
	 * controllers of its conveyors, stations, positions, spurs and nodes here.
	 */
	ConveyorSystem_xjal getConveyorSystem(com.miremex.engine.markup.ConveyorNetwork network) {
		ConveyorSystem_xjal system = conveyorSystems.get(network);
		if (system == null) {
			system = new ConveyorSystem_xjal(network);
			conveyorSystems.put(network, system);
			system.createAndStart(this);
			system.build();
		}
		return system;
	}



	private MHLContext mhlContext;

	/** The traffic of the line-guided transporters, created on first request. */
	MHLContext getMhlContext() {
		if (mhlContext == null)
			mhlContext = new MHLContext(this);
		return mhlContext;
	}

	/** The restricted-area crossings of the movement, found by the level system of its level. */
	java.util.List<com.miremex.libraries.modules.level_system.RestrictedAreaMovementIntersection> getRestrictedAreaIntersections(com.miremex.engine.routing.IMovement movement) {
		return getLevelSystem(movement.getLevel()).getIntersections(movement);
	}

}
