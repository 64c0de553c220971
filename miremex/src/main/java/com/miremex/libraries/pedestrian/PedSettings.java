package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.engine.markup.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The settings the pedestrian blocks of a model share, one a model (kept in the model's
 * {@link PedCustomObject}): the pedestrian level of each markup level (made when a block first
 * needs it), the pedestrians that walk, and the movement step that moves them all every
 * {@link #getStepDuration()} seconds by the social force model. Times and lengths of the library
 * are in seconds and meters.
 */
public class PedSettings extends Agent {

	private static final long serialVersionUID = 1L;

	/** When true, a click on a pedestrian selects it. */
	public boolean allowPedestrianSelectionByClick;
	/** When true, the pedestrians that wait keep their distance from each other. */
	public boolean enableSocialDistance;
	/** A queued pedestrian that stands farther than this from its place, in meters, is sent there again. */
	public double queueRetargetDistance;
	/** The least time between two such retargetings of one pedestrian, in seconds. */
	public double queueRetargetInterval;
	/** When true, large crowds are moved on several threads. */
	public boolean parallel;
	/** When true, the blocks load these settings at startup. */
	public boolean autoLoad;

	/** Seconds between two movement steps. */
	private static final double STEP_DURATION = 0.1;

	private final PedSFMMovementController controller = new PedSFMMovementController(this);
	private final Map<Level, PedLevel_xjal> levels = new LinkedHashMap<>();

	/** The pedestrian levels, whose owner the settings are (a level and its services read them from there). */
	private final AgentArrayList<PedLevel_xjal> pedLevels = new AgentArrayList<>(this);
	private double lastStepTime;
	private Agent selectedPed;

	/** Moves all pedestrians one step, again every step duration. */
	public EventTimeout step = new EventTimeout(this);

	public PedSettings(Engine engine, Agent owner, AgentList<? extends PedSettings> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public boolean _allowPedestrianSelectionByClick_DefaultValue_xjal() {
		return false;
	}

	public boolean _enableSocialDistance_DefaultValue_xjal() {
		return false;
	}

	public double _queueRetargetDistance_DefaultValue_xjal() {
		return 0.5;
	}

	public double _queueRetargetInterval_DefaultValue_xjal() {
		return 1;
	}

	public boolean _parallel_DefaultValue_xjal() {
		return false;
	}

	public boolean _autoLoad_DefaultValue_xjal() {
		return true;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		allowPedestrianSelectionByClick = _allowPedestrianSelectionByClick_DefaultValue_xjal();
		enableSocialDistance = _enableSocialDistance_DefaultValue_xjal();
		queueRetargetDistance = _queueRetargetDistance_DefaultValue_xjal();
		queueRetargetInterval = _queueRetargetInterval_DefaultValue_xjal();
		parallel = _parallel_DefaultValue_xjal();
		autoLoad = _autoLoad_DefaultValue_xjal();
	}

	private PedCustomObject getStartupConfiguration() {
		return getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject(PedConstants.CONFIG_KEYS.STARTUP_CONFIGURATION, PedCustomObject::new);
	}

	/** The settings become the model's settings unless it has some already. */
	@Override
	public void doCreate() {
		super.doCreate();
		PedCustomObject configuration = getStartupConfiguration();
		if (configuration.getSettings() == null)
			configuration.setSettings(this);
	}

	@Override
	public void onDestroy() {
		step.reset();
		PedCustomObject configuration = getStartupConfiguration();
		if (configuration.getSettings() == this)
			configuration.setSettings(null);
		super.onDestroy();
	}

	boolean isAutoLoad() {
		return autoLoad;
	}

	@Override
	public String getNameOf(EventTimeout e) {
		if (e == step)
			return "step";
		return super.getNameOf(e);
	}

	@Override
	public EventTimeout.Mode getModeOf(EventTimeout e) {
		if (e == step)
			return EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(e);
	}

	@Override
	public double getFirstOccurrenceTime(EventTimeout e) {
		if (e == step)
			return time() + toModelTime(STEP_DURATION, TimeUnits.SECOND);
		return super.getFirstOccurrenceTime(e);
	}

	@Override
	public double evaluateTimeoutOf(EventTimeout e) {
		if (e == step)
			return toModelTime(STEP_DURATION, TimeUnits.SECOND);
		return super.evaluateTimeoutOf(e);
	}

	@Override
	public void executeActionOf(EventTimeout e) {
		if (e == step) {
			lastStepTime = time(TimeUnits.SECOND);
			if (groupManager != null)
				groupManager.update();
			controller.moveAgents();
			for (SettingsListener listener : new ArrayList<>(listeners))
				listener.onStep();
			return;
		}
		super.executeActionOf(e);
	}

	@Override
	public void doStart() {
		super.doStart();
		step.start();
	}

	/** Seconds between two movement steps. */
	double getStepDuration() {
		return STEP_DURATION;
	}

	/** The model time of the last movement step, in seconds. */
	double getLastStepTime() {
		return lastStepTime;
	}

	/** The pedestrian level of the markup level; made at the first request. */
	PedLevel_xjal getPedLevel(Level markup) {
		PedLevel_xjal level = levels.get(markup);
		if (level == null) {
			level = new PedLevel_xjal(markup);
			levels.put(markup, level);
			level.goToPopulation(pedLevels);
		}
		return level;
	}

	Collection<PedLevel_xjal> getPedLevels() {
		return levels.values();
	}

	/** Puts the pedestrian on the level, among the pedestrians there, and starts moving it. */
	void addPed(PedLevel_xjal level, Agent ped) {
		level.attachAgent(ped);
		controller.addAgent(ped);
	}

	/** Stops moving the pedestrian and takes it off its level; it keeps where it stands. */
	void removePed(Agent ped) {
		controller.removeAgent(ped);
		PedLevel_xjal level = PedExtension.getPedExtension(ped).getPedLevel();
		if (level != null)
			level.detachAgent(ped);
		PedExtension.getPedExtension(ped).setSettings(null);
		if (selectedPed == ped)
			selectedPed = null;
	}

	void selectPed(Agent ped) {
		selectedPed = ped;
	}

	boolean isParallel() {
		return parallel;
	}

	int getParallelism() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** Runs the batches that pass the filter side by side and returns when all have run. */
	void runInParallel(List<AgentBatch<Agent>> batches, Predicate<AgentBatch<Agent>> filter) {
		List<ForkJoinTask<?>> tasks = batches.stream().filter(filter)
				.map(batch -> ForkJoinPool.commonPool().submit(batch)).collect(Collectors.toList());
		for (ForkJoinTask<?> task : tasks)
			task.join();
	}

	/** The body radius of a pedestrian whose own is not set, in meters. */
	private static final double DEFAULT_RADIUS = 0.25;
	/** The space pedestrians keep from each other, in meters: a body contact margin, or 1.5 m when they keep their social distance. */
	private static final double PERSONAL_SPACE = PedConstants.CONTACT_MARGIN;
	private static final double SOCIAL_DISTANCE = 1.5;

	private final List<SettingsListener> listeners = new ArrayList<>();
	private final RestrictedAreaRouteManager routeManager = new RestrictedAreaRouteManager();
	private PedGroupManager_xjal groupManager;
	private PedShapeManager_xjal locator;

	/** The group manager of the model's pedestrians; made at the first request. */
	PedGroupManager_xjal getGroupManager() {
		if (groupManager == null) {
			groupManager = new PedGroupManager_xjal(this);
			groupManager.createAndStart(this);
		}
		return groupManager;
	}

	/** Finds the pedestrian places of the markup shapes; made at the first request. */
	public PedShapeManager_xjal getLocator() {
		if (locator == null) {
			locator = new PedShapeManager_xjal(this);
			locator.createAndStart(this);
		}
		return locator;
	}

	RestrictedAreaRouteManager getRestrictedAreaRouteManager() {
		return routeManager;
	}

	/** Puts the pedestrian on the level; it keeps walking there. */
	void placeOnLevel(Agent ped, PedLevel_xjal level) {
		PedLevel_xjal from = PedExtension.getPedExtension(ped).getPedLevel();
		if (from != null)
			from.detachAgent(ped);
		level.attachAgent(ped);
	}

	void addListener(SettingsListener listener) {
		listeners.add(listener);
	}

	void removeListener(SettingsListener listener) {
		listeners.remove(listener);
	}

	double getDefaultRadius(LengthUnits units) {
		return LengthUnits.METER.convertTo(DEFAULT_RADIUS, units);
	}

	double getPersonalSpace(LengthUnits units) {
		return LengthUnits.METER.convertTo(enableSocialDistance ? SOCIAL_DISTANCE : PERSONAL_SPACE, units);
	}

	/** Pixels a meter on the level. */
	double getScaleFactor(Level level) {
		return level.getOwner().getScale().toPixels(1, LengthUnits.METER);
	}

	/** The walls of the level that come within the distance of the point. */
	Iterator<Constraint> getNeighborConstraints_xjal(Level level, Point point, double distance, LengthUnits units) {
		double reach = getPedLevel(level).toPixels(distance, units);
		List<Constraint> result = new ArrayList<>();
		for (Constraint wall : getPedLevel(level).getLevelSystem().getConstraints()) {
			Point c = SteeringForce.nearestOnSegment(point, wall.getA(), wall.getB());
			if (Math.hypot(c.x - point.x, c.y - point.y) <= reach)
				result.add(wall);
		}
		return result.iterator();
	}

	PedServices_xjal getServicesLogic(ServiceBase services) {
		return getPedLevel(services.getLevel()).getServicesDescriptor(services);
	}

	PedEscalators_xjal getEscalators(EscalatorGroup escalators) {
		return getPedLevel(escalators.getLevel()).getEscalatorsDescriptor(escalators);
	}

	/** The target cannot be reached: the pedestrian gives up the ways planned for it. */
	void onUnreachableTarget(Agent ped, NodeTarget target) {
		routeManager.removeAll(ped);
	}

	/** The pedestrian no longer heads to the target: the ways planned to it are forgotten. */
	void releaseTarget(Agent ped, NodeTarget target) {
		routeManager.removeTo(ped, target);
	}

	/**
	 * Plans a way for the pedestrian to the target around the walls of its level: straight when
	 * no wall is in the way, else the shortest way along wall ends (which the pedestrian passes
	 * at its radius from them when {@code keepClear}). Null when there is none.
	 */
	EntryCandidate findRoute(Agent ped, NodeTarget target, boolean keepClear) {
		PedExtension ext = PedExtension.getPedExtension(ped);
		PedLevel_xjal level = ext.getPedLevel();
		Point from = new Point(ext.getPosition());
		Point to = target.getPoint();
		List<Constraint> walls = level.getLevelSystem().getConstraints();
		List<Point> nodes = new ArrayList<>();
		nodes.add(from);
		nodes.add(to);
		double clearance = keepClear ? level.toPixels(ext.getCollisionRadius(), LengthUnits.METER) : 0;
		for (Constraint wall : walls) {
			nodes.add(wallEnd(wall.getA(), wall.getB(), clearance));
			nodes.add(wallEnd(wall.getB(), wall.getA(), clearance));
		}
		int n = nodes.size();
		double[] dist = new double[n];
		int[] prev = new int[n];
		java.util.Arrays.fill(dist, Double.POSITIVE_INFINITY);
		dist[0] = 0;
		PriorityQueue<double[]> open = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		open.add(new double[] { 0, 0 });
		while (!open.isEmpty()) {
			double[] head = open.poll();
			int i = (int) head[1];
			if (head[0] > dist[i])
				continue;
			if (i == 1)
				break;
			for (int j = 1; j < n; j++) {
				if (j == i)
					continue;
				Point a = nodes.get(i), b = nodes.get(j);
				double d = dist[i] + Math.hypot(b.x - a.x, b.y - a.y);
				if (d < dist[j] && isClear(a, b, walls, ped)) {
					dist[j] = d;
					prev[j] = i;
					open.add(new double[] { d, j });
				}
			}
		}
		if (Double.isInfinite(dist[1]))
			return null;
		List<Point> way = new ArrayList<>();
		for (int i = 1; i != 0; i = prev[i])
			way.add(0, nodes.get(i));
		way.add(0, from);
		return new EntryCandidate(new PedChannel(way), target, level.toLengthUnits(dist[1], LengthUnits.METER));
	}

	/** The end a of the wall ab, moved past the end by the clearance. */
	private static Point wallEnd(Point a, Point b, double clearance) {
		double dx = a.x - b.x, dy = a.y - b.y, length = Math.hypot(dx, dy);
		if (length == 0 || clearance == 0)
			return new Point(a.x, a.y);
		return new Point(a.x + dx / length * clearance, a.y + dy / length * clearance);
	}

	/** Whether the straight way from a to b crosses no wall that keeps the pedestrian out. */
	private static boolean isClear(Point a, Point b, List<Constraint> walls, Agent ped) {
		for (Constraint wall : walls)
			if (SteeringForce.blocks(wall, ped) && crosses(a, b, wall.getA(), wall.getB()))
				return false;
		return true;
	}

	/**
	 * Whether the segments pq and rs cross at a point inside pq; an end of rs that lies on pq
	 * counts on one side of pq only, so that pq cannot pass between walls joined at that end.
	 */
	static boolean crosses(Point p, Point q, Point r, Point s) {
		double d1 = cross(r, s, p), d2 = cross(r, s, q), d3 = cross(p, q, r), d4 = cross(p, q, s);
		return d1 * d2 < 0 && (d3 < 0) != (d4 < 0);
	}

	private static double cross(Point a, Point b, Point c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	/** The ways planned for the pedestrians now, so that the blocks can forget them together. */
	static final class RestrictedAreaRouteManager implements java.io.Serializable {

		private static final long serialVersionUID = 1L;

		private final Map<Agent, List<EntryCandidate>> routes = new LinkedHashMap<>();

		void addRoute(Agent ped, EntryCandidate route) {
			if (route != null)
				routes.computeIfAbsent(ped, p -> new ArrayList<>()).add(route);
		}

		void removeRoute(Agent ped, EntryCandidate route) {
			List<EntryCandidate> list = routes.get(ped);
			if (list != null && list.remove(route) && list.isEmpty())
				routes.remove(ped);
		}

		void removeTo(Agent ped, NodeTarget target) {
			List<EntryCandidate> list = routes.get(ped);
			if (list != null) {
				list.removeIf(route -> route.getTarget() == target);
				if (list.isEmpty())
					routes.remove(ped);
			}
		}

		void removeAll(Agent ped) {
			routes.remove(ped);
		}
	}

	/** The pedestrian area of the markup area. */
	LevelLink getAreaNodeController(com.miremex.engine.markup.AreaNode<?> area) {
		for (LevelLink link : getPedLevel(area.getLevel()).getLevelSystem().getLinks())
			if (link.getShape() == area)
				return link;
		return null;
	}

	private final Map<com.miremex.engine.markup.Elevator<?>, ElevatorController_xjal<?>> elevators = new LinkedHashMap<>();

	/** The controller of the elevator; null before the elevator is bound. */
	ElevatorController_xjal<?> getController(com.miremex.engine.markup.Elevator<?> elevator) {
		return elevators.get(elevator);
	}

	/** Makes the controller of the elevator, once: it attaches to the elevator's descriptor and serves its floors. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void bindMarkup(com.miremex.engine.markup.Elevator elevator) {
		if (elevators.containsKey(elevator))
			return;
		ElevatorController_xjal controller = new ElevatorController_xjal(elevator);
		elevators.put(elevator, controller);
		controller.createAndStart(this);
		controller.build();
	}

	/** The pedestrian leaves the elevator that held it at the door, and waits for no area there. */
	void detachFromElevator(Agent ped) {
		bl link = bl.of(ped);
		link.setElevator(null);
		link.leaveWaitingAreas();
	}
}
