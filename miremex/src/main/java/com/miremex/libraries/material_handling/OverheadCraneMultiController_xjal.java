/*
 * Runs an overhead crane whose bridges share one runway. build makes one bridge agent per markup
 * bridge and keys it by that bridge in a map. Seize requests collect in a queue that a zero-delay
 * event drains, giving each request a bridge that reaches both its points. Tasks built here are
 * routed to their bridge through bridgeOf. A bridge asks clearWay before it runs along the runway,
 * and onBridgeMoved wakes the bridges waiting for the way. Queries from the crane's descriptor are
 * answered from the bridge agents, converting between the space's pixels and the crane frame in
 * meters.
 */
package com.miremex.libraries.material_handling;

import static com.miremex.engine.AgentConstants.METER;
import static com.miremex.engine.AgentConstants.SECOND;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.BridgeDirection;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.CraneProgram;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneBridgeState;
import com.miremex.libraries.processmodeling.Downtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Controller of an overhead crane with one or more bridges on one runway. Agents seize a bridge
 * (the nearest free one that reaches both of their points, or the bridge they name), and the
 * bridge runs the crane tasks of the blocks. Bridges cannot pass each other: before a bridge moves
 * along the runway, the bridges in its way that nothing holds are moved aside first (all in the
 * same time, so they keep their gaps); when a held bridge is in the way, the bridge waits until it
 * moves.
 */
public class OverheadCraneMultiController_xjal extends MHLBlock_xjal implements ICraneController {

	private static final long serialVersionUID = 1L;

	public OverheadCrane<Agent> markup;

	/**
	 * Keyed by the markup bridge and iterated in insertion order, which is the markup's bridge
	 * order. chooseBridge keeps the first of equally near bridges, so this order breaks its ties.
	 */
	private final Map<OverheadCraneBridge, OverheadBridge_xjal> bridges = new LinkedHashMap<>();
	/**
	 * Requests wait here until processSeizeQueue gives them a bridge or discardSeizeRequests drops
	 * them.
	 */
	private final LinkedList<CraneUtils.PendingRequest> seizeQueue = new LinkedList<>();
	/**
	 * Non-null only while a processing run is scheduled, so at most one run is pending at a time.
	 */
	private EventExecutor.ScheduledEvent seizeQueueEvent;
	/**
	 * Each new Priority takes the current value and decrements it, so every priority gets a
	 * smaller second key than all earlier ones.
	 */
	private long requestCounter = Long.MAX_VALUE;

	public OverheadCraneMultiController_xjal() {
	}

	public OverheadCraneMultiController_xjal(OverheadCrane<Agent> markup) {
		markParametersAreSet();
		this.markup = markup;
	}

	/** Attaches to the crane's descriptor and makes one bridge agent for each bridge of the crane. */
	@Override
	public void build() {
		super.build();
		((OverheadCraneDescriptor<?>) markup.getLibraryDescriptor()).setController(this);
		for (OverheadCraneBridge b : markup.getBridges()) {
			OverheadBridge_xjal bridge = new OverheadBridge_xjal(getEngine(), this, null);
			bridge.markup = b;
			bridge.create();
			bridge.start();
			// The bridge is put in the map before init, so bridgeOf already finds it while init
			// runs.
			bridges.put(b, bridge);
			bridge.init();
		}
	}

	/**
	 * Only markup bridges of this crane are keys. Any other crane, including the crane markup
	 * itself, raises the error.
	 */
	OverheadBridge_xjal bridgeOf(Crane<?> crane) {
		OverheadBridge_xjal bridge = bridges.get(crane);
		if (bridge == null) {
			throw error("Internal error: " + crane + " is not a bridge of the crane " + markup.getFullName());
		}
		return bridge;
	}

	// ---- geometry ----

	/** A point of the space (pixels) in the crane's frame (meters): along the runway, across it, up. */
	Point toLocal(Point p) {
		// Offset from the crane origin in pixels, then turned by minus the rotation so x runs
		// along the runway. Example: rotation 90°, dx 0, dy 10 px gives x = 10 px and y = 0, each
		// converted to meters. z is only scaled.
		double dx = p.x - markup.getX(), dy = p.y - markup.getY();
		double cos = Math.cos(markup.getRotation()), sin = Math.sin(markup.getRotation());
		return new Point(meters(dx * cos + dy * sin), meters(-dx * sin + dy * cos), meters(p.z));
	}

	/** A point of the crane's frame (meters) in the space (pixels). */
	Point toAbsolute(OverheadBridge_xjal bridge, Point local) {
		Point p = new Point(pixels(local.x), pixels(local.y), pixels(local.z));
		// Reverses toLocal: scales to pixels, then rotates and shifts by the crane origin at scale
		// 1.
		PresentationUtils.transformPoint(p, markup.getX(), markup.getY(), markup.getRotation(), 1, 1);
		return p;
	}

	private double meters(double px) {
		return markup.getSpace().toLengthUnits(px, METER);
	}

	private double pixels(double m) {
		return markup.getSpace().toPixels(m, METER);
	}

	/** The gap the centers of two neighbouring bridges keep along the runway (m). */
	private double spacing() {
		// Example: a 2 m bridge with a 0.5 m safety gap gives 2.5 m between centers.
		return markup.getBridgeWidth(METER) + markup.getSafetyGap(METER);
	}

	private boolean reaches(OverheadBridge_xjal bridge, Point local) {
		// The runway range depends on the bridge index. Across and up, any bridge covers 0 to the
		// crane width and 0 to the crane height, bounds included.
		return MarkupUtils.isInBridgeRange(markup, bridge.markup.getIndex(), local.x)
				&& local.y >= 0 && local.y <= markup.getCraneWidth(METER)
				&& local.z >= 0 && local.z <= markup.getCraneHeight(METER);
	}

	@Override
	public boolean isAccessible(Crane crane, Point point) {
		Point local = toLocal(point);
		// A named bridge must reach the point itself. For the whole crane, or any other crane, one
		// bridge reaching it is enough.
		if (crane instanceof OverheadCraneBridge) {
			return reaches(bridgeOf(crane), local);
		}
		return bridges.values().stream().anyMatch(b -> reaches(b, local));
	}

	// ---- seize and release ----

	@Override
	public CraneSeizeRequest createSeizeRequest(Agent owner, Crane seized, Point seizePoint, Point safePoint, ICraneRequestDoneListener listener, double priority, double speed, double height) {
		return new CraneUtils.CraneRequest(listener, owner, seized, seizePoint, safePoint, new CraneUtils.Priority(priority, requestCounter--), speed, height);
	}

	@Override
	public void registerSeizeRequest(CraneSeizeRequest request) {
		// A request without an end point is checked at its start only.
		if (!isAccessible(request.getCrane(), request.getStart())
				|| (request.getEnd() != null && !isAccessible(request.getCrane(), request.getEnd()))) {
			markup.error(Messages.ErrorMessage.BRIDGES_CANNOT_REACH_BOTH_LOCATIONS.format(markup.getFullName(), request.getAgent(), request.getEnd()));
		}
		seizeQueue.add(new CraneUtils.PendingRequest((CraneUtils.CraneRequest) request));
		// The request is not served at once. It waits for the zero-delay run, so requests
		// registered at the same time are ordered together.
		scheduleSeizeProcessing();
	}

	private void scheduleSeizeProcessing() {
		if (seizeQueueEvent != null) {
			return;
		}
		seizeQueueEvent = new EventExecutor.ScheduledEvent() {
			private static final long serialVersionUID = 1L;

			@Override
			void execute() {
				// Cleared before processing, so a registration made during the run schedules a
				// fresh run.
				seizeQueueEvent = null;
				processSeizeQueue();
			}
		};
		getSettings().getEventExecutor().scheduleIn(0.0, seizeQueueEvent);
	}

	/** The requests in priority order (earlier first on ties) each take a free bridge if one serves them. */
	void processSeizeQueue() {
		// Works on a copy because served requests are removed from seizeQueue inside the loop.
		List<CraneUtils.PendingRequest> requests = new ArrayList<>(seizeQueue);
		// Arguments are swapped to sort in reverse of compareWith, putting the highest priority
		// first.
		requests.sort((a, b) -> b.compareWith(a));
		for (CraneUtils.PendingRequest r : requests) {
			OverheadBridge_xjal bridge = chooseBridge(r);
			if (bridge != null) {
				seizeQueue.remove(r);
				// Order matters: the agent records its bridge, the bridge is seized, the requester
				// is answered, and only then is the markup's onSeize called.
				CraneItemExtension.of(r.agent).setCrane(bridge.markup);
				bridge.seize(r.agent, r.priority);
				r.dispatch();
				markup.onSeize(bridge.markup, r.agent);
			}
		}
	}

	/** The free bridge nearest to the request's start among those that reach both its points. */
	private OverheadBridge_xjal chooseBridge(CraneUtils.PendingRequest r) {
		// Example: start at x = 12 m and free bridges at 5 m and 20 m give distances 7 and 8, so
		// the first is chosen. On an exact tie the strict < keeps the earlier bridge in map order.
		Point start = toLocal(r.start);
		Point end = r.end == null ? null : toLocal(r.end);
		Crane<?> wanted = r.request.getCrane();
		OverheadBridge_xjal best = null;
		for (OverheadBridge_xjal b : bridges.values()) {
			if (wanted instanceof OverheadCraneBridge && wanted != b.markup) {
				continue;
			}
			// A bridge that is seized or in downtime is skipped. A bridge preparing downtime is
			// skipped unless it reports that this priority should go first.
			if (b.seizer != null || b.isInDowntime() || (b.isPreparingDowntime() && !b.shouldBeProcessedNext(r.priority.priority))
					|| !reaches(b, start) || (end != null && !reaches(b, end))) {
				continue;
			}
			if (best == null || Math.abs(b.position().x - start.x) < Math.abs(best.position().x - start.x)) {
				best = b;
			}
		}
		return best;
	}

	/**
	 * Counts only strictly higher priority values, from requests that name this bridge or name no
	 * single bridge.
	 */
	boolean hasSeizeRequestAbove(OverheadBridge_xjal bridge, double priority) {
		return seizeQueue.stream().anyMatch(r -> r.priority.priority > priority
				&& (r.request.getCrane() == bridge.markup || !(r.request.getCrane() instanceof OverheadCraneBridge)));
	}

	@Override
	public Agent getSeizer(Crane crane) {
		OverheadBridge_xjal bridge = bridges.get(crane);
		// Null for a crane that is not a bridge of this crane, the crane markup included.
		return bridge == null ? null : bridge.seizer;
	}

	@Override
	public ICraneReleaseRequest createReleaseRequest(Agent agent, Crane crane, ICraneRequestDoneListener listener) {
		return new CraneUtils.ReleaseRequest(listener, agent, crane);
	}

	@Override
	public void registerReleaseRequest(ICraneReleaseRequest request) {
		OverheadBridge_xjal bridge = bridgeOf(request.getCrane());
		Agent agent = request.getAgent();
		// Freeing the bridge comes before scheduling, so the next run can hand it to a waiting
		// request. The request is completed last.
		bridge.release();
		scheduleSeizeProcessing();
		markup.onRelease(bridge.markup, agent);
		request.complete();
	}

	@Override
	public void discardSeizeRequests(Object agent) {
		// Matches by identity, so only requests made with this same agent object are dropped.
		seizeQueue.removeIf(r -> r.agent == agent);
	}

	/** The agents holding a bridge. */
	List<Agent> getAgents() {
		List<Agent> agents = new ArrayList<>();
		for (OverheadBridge_xjal b : bridges.values()) {
			if (b.seizer != null) {
				agents.add(b.seizer);
			}
		}
		return agents;
	}

	/** The agents waiting for the bridge (for any bridge when the crane is given). */
	List<Agent> getQueue(Crane<?> crane) {
		List<Agent> agents = new ArrayList<>();
		for (CraneUtils.PendingRequest r : seizeQueue) {
			// Asking with the crane markup returns every waiting agent. Asking for a bridge
			// returns requests naming it plus requests naming the whole crane, which it might also
			// serve.
			if (crane == markup || r.request.getCrane() == crane || r.request.getCrane() == markup) {
				agents.add(r.agent);
			}
		}
		return agents;
	}

	// ---- tasks ----

	/** A task of one bridge for a parent (the block or listener that asked for it). */
	abstract static class BridgeTask implements CraneUtils.CraneTask {
		private static final long serialVersionUID = 1L;
		private final Crane<?> crane;
		private final Object parent;
		/**
		 * Set from outside through setDone. This class only stores it.
		 */
		private boolean done;

		BridgeTask(Crane<?> crane, Object parent) {
			this.crane = Objects.requireNonNull(crane, "Internal error: crane is null");
			this.parent = parent;
		}

		@Override
		public boolean isDone() {
			return done;
		}

		@Override
		public void setDone(boolean done) {
			this.done = done;
		}

		@Override
		public Object getParent() {
			return parent;
		}

		@Override
		public Crane getCrane() {
			return crane;
		}
	}

	/** A movement of one bridge to a point, kept in the crane's frame. */
	class MovementTask extends BridgeTask implements ICraneMovementTask {
		private static final long serialVersionUID = 1L;
		private final CraneUtils.TaskType type;
		private final CraneUtils.Priority priority;
		private final Point target;
		final Point local;
		private final double safeHeight;
		private final double moveTime;
		private final CraneUtils.CraneMode mode;
		private final ICraneRequestDoneListener listener;

		MovementTask(Crane<?> crane, Object parent, CraneUtils.TaskType type, CraneUtils.Priority priority, Point target, double safeHeight, double moveTime, ICraneRequestDoneListener listener) {
			super(crane, parent);
			this.type = type;
			this.priority = priority;
			this.target = target;
			// Converted once when the task is made and kept with the absolute target.
			this.local = toLocal(target);
			this.safeHeight = safeHeight;
			this.moveTime = moveTime;
			this.mode = CraneUtils.CraneMode.fromOverheadMode(markup.getMovementMode());
			this.listener = listener;
			// -1 marks a speed-driven move. Any other negative time is an error, while zero and
			// above make a timed move.
			if (moveTime < 0 && moveTime != -1) {
				markup.error(Messages.ErrorMessage.OPERATION_TIME_IS_TOO_SMALL.format(parent));
			}
		}

		@Override
		public CraneUtils.Priority getPriority() {
			return priority;
		}

		@Override
		public CraneUtils.TaskType getType() {
			return type;
		}

		@Override
		public ICraneRequestDoneListener getListener() {
			return listener;
		}

		@Override
		public double getSafeHeight() {
			return safeHeight;
		}

		@Override
		public Point getTarget() {
			return target;
		}

		@Override
		public boolean isTimeMode() {
			return moveTime >= 0;
		}

		@Override
		public CraneUtils.CraneMode getCraneMode() {
			return mode;
		}

		@Override
		public double getMoveTime() {
			return moveTime;
		}

		@Override
		public boolean isTimed() {
			return isTimeMode();
		}
	}

	/** Holds a bridge where it stands until the task is discarded. */
	static class WaitTask extends BridgeTask implements ICraneWaitTask {
		private static final long serialVersionUID = 1L;

		WaitTask(Crane<?> crane, Object parent) {
			super(crane, parent);
		}

		@Override
		public CraneUtils.Priority getPriority() {
			// Lowest priority and a type that marks it unmovable.
			return CraneUtils.Priority.MIN_PRIORITY;
		}

		@Override
		public CraneUtils.TaskType getType() {
			return CraneUtils.TaskType.UNMOVABLE_WAIT;
		}

		@Override
		public ICraneRequestDoneListener getListener() {
			return null;
		}
	}

	/** Safe height (m) of a task; -1 marks a task driven by speeds, not by a given time. */
	private MovementTask movement(Crane c, Object o, CraneUtils.TaskType type, CraneUtils.Priority priority, Point target, double safeHeight, double time, ICraneRequestDoneListener listener) {
		// Called only for its check: a crane that is not a bridge of this crane fails before any
		// task is built.
		bridgeOf(c);
		return new MovementTask(c, o, type, priority, target, safeHeight, time, listener);
	}

	@Override
	public ICraneMovementTask createToSeizeMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double safeHeight, ICraneRequestDoneListener listener) {
		return movement(c, o, CraneUtils.TaskType.TO_SEIZE, priority, target, safeHeight, -1, listener);
	}

	@Override
	public ICraneMovementTask createToSeizeMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double safeHeight, double time, ICraneRequestDoneListener listener) {
		return movement(c, o, CraneUtils.TaskType.TO_SEIZE, priority, target, safeHeight, time, listener);
	}

	@Override
	public ICraneMovementTask createWithAgentMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double safeHeight, ICraneRequestDoneListener listener) {
		return movement(c, o, CraneUtils.TaskType.WITH_AGENT, priority, target, safeHeight, -1, listener);
	}

	@Override
	public ICraneMovementTask createWithAgentMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double safeHeight, double time, ICraneRequestDoneListener listener) {
		return movement(c, o, CraneUtils.TaskType.WITH_AGENT, priority, target, safeHeight, time, listener);
	}

	@Override
	public ICraneMovementTask createManualMovementTask(Crane c, Object o, CraneUtils.Priority priority, Point target, double safeHeight, ICraneRequestDoneListener listener) {
		return movement(c, o, CraneUtils.TaskType.MANUAL, priority, target, safeHeight, -1, listener);
	}

	@Override
	public ICraneMovementTask createDowntimeMovementTask(Crane crane, Object reason, double priority, Point position, double safeHeight, ICraneRequestDoneListener listener) {
		// The downtime priority gets its own decreasing second key, like seize requests.
		return movement(crane, reason, CraneUtils.TaskType.TO_DOWNTIME, new CraneUtils.Priority(priority, requestCounter--), position, safeHeight, -1, listener);
	}

	/** To the bridge's initial hook point, at the lowest priority. */
	@Override
	public ICraneMovementTask createHomeMovementTask(Crane c, Object o, double safeHeight, ICraneRequestDoneListener listener) {
		// The bridge's initial hook point is in meters in the crane frame, so it is turned into an
		// absolute point like other targets.
		Point home = toAbsolute(bridgeOf(c), ((OverheadCraneBridge) c).getInitialHookPoint(METER));
		return movement(c, o, CraneUtils.TaskType.TO_HOME, CraneUtils.Priority.MIN_PRIORITY, home, safeHeight, -1, listener);
	}

	@Override
	public ICraneWaitTask createWaitTask(Crane c, Object o) {
		// No bridge check here. The crane is checked by bridgeOf when the task is added.
		return new WaitTask(c, o);
	}

	@Override
	public void addTask(ICraneTask task) {
		// The cast holds for the tasks this controller creates, which all extend BridgeTask.
		bridgeOf(task.getCrane()).addTask((CraneUtils.CraneTask) task);
	}

	@Override
	public void discardAssociatedTasks(Object parent) {
		for (OverheadBridge_xjal b : bridges.values()) {
			b.discardTasks(parent);
		}
	}

	void discardAssociatedTasks(Crane<?> crane, Object parent) {
		bridgeOf(crane).discardTasks(parent);
	}

	@Override
	public boolean hasNoTasksFor(Crane crane) {
		// Only requests naming this bridge count. Requests for the whole crane do not keep a
		// bridge busy here.
		return bridgeOf(crane).hasNoTasks() && seizeQueue.stream().noneMatch(r -> r.request.getCrane() == crane);
	}

	/**
	 * Hangs the agent on the hook. With check, the hook must be inside the agent: within half its
	 * larger side in plan and between its base and top.
	 */
	@Override
	public void attachAgent(Crane crane, Agent agent, boolean check) {
		OverheadBridge_xjal bridge = bridgeOf(crane);
		// Attaching the agent already on the hook does nothing.
		if (bridge.attachedAgent == agent) {
			return;
		}
		if (bridge.attachedAgent != null) {
			markup.error(String.format("Cannot attach agent %s to the bridge %s. Agent %s already attached", agent, crane.getFullName(), bridge.attachedAgent));
		}
		if (check) {
			Point hook = toAbsolute(bridge, bridge.position());
			Point pt = agent.getXYZ();
			// Example: for a 4 × 2 × 1 m agent, a hook 1.5 m away in plan and 0.5 m above the
			// agent's z passes, since 1.5 ≤ 4/2 and 0.5 lies in [0, 1].
			double plan = meters(hook.distance2D(pt));
			double dz = meters(hook.z - pt.z);
			if (plan > Math.max(agent.getLength(METER), agent.getWidth(METER)) / 2 || dz < 0 || dz > agent.getHeight(METER)) {
				markup.error(String.format("Hook must be inside agent's dimensions to attach the agent %s", agent));
			}
		}
		bridge.attachedAgent = agent;
		bridge.placeAttachedAgent();
	}

	@Override
	public void detachAgent(Crane crane, boolean check) {
		OverheadBridge_xjal bridge = bridgeOf(crane);
		if (check && bridge.attachedAgent == null) {
			markup.error(String.format("Cannot detach agent animation: the bridge %s has no attached agent", crane.getFullName()));
		}
		// The agent is placed at the hook once more before the link is dropped, so it is left
		// where the hook held it.
		bridge.placeAttachedAgent();
		bridge.attachedAgent = null;
	}

	@Override
	public void registerOutOfCycleState(Crane crane) {
		// Out of cycle counts as idle. The maintenance update is scheduled after the state change.
		registerState(crane, OverheadBridge_xjal.BridgeState.IDLE);
		bridgeOf(crane).scheduleMaintenanceUpdate();
	}

	@Override
	public void registerInCycleState(Crane crane) {
		registerState(crane, OverheadBridge_xjal.BridgeState.MOVING_UNLOADED);
	}

	@Override
	public void registerWaitingState(Crane crane) {
		registerState(crane, OverheadBridge_xjal.BridgeState.WAITING);
	}

	@Override
	public void registerLoadingState(Crane crane) {
		registerState(crane, OverheadBridge_xjal.BridgeState.LOADING);
	}

	@Override
	public void registerUnloadingState(Crane crane) {
		registerState(crane, OverheadBridge_xjal.BridgeState.UNLOADING);
	}

	private void registerState(Crane<?> crane, OverheadBridge_xjal.BridgeState state) {
		OverheadBridge_xjal bridge = bridgeOf(crane);
		// During downtime no state is entered, so the downtime state is kept.
		if (!bridge.isInDowntime()) {
			bridge.enterState(state);
		}
	}

	// ---- the runway: bridges keep their gaps ----

	/**
	 * Whether the bridge may now move along the runway from x0 to x1. The bridges ahead of it
	 * (towards x1) must stand, and stay, at least one spacing further per bridge. Those that do not
	 * and that nothing holds are moved aside together first; the bridge then waits for them, as it
	 * waits for a held bridge in its way.
	 */
	boolean clearWay(OverheadBridge_xjal bridge, double x0, double x1) {
		// Sorted by index, so neighbours in the list are neighbours on the runway and j − i counts
		// the bridge places between two bridges.
		List<OverheadBridge_xjal> order = new ArrayList<>(bridges.values());
		order.sort((a, b) -> Integer.compare(a.markup.getIndex(), b.markup.getIndex()));
		int i = order.indexOf(bridge);
		// When x1 equals x0 the direction is taken as backward.
		int dir = x1 > x0 ? 1 : -1;
		double c = spacing();
		List<OverheadBridge_xjal> aside = new ArrayList<>();
		List<Double> offsets = new ArrayList<>();
		boolean blocked = false;
		// Walks every bridge ahead, not just the nearest, because a push ahead can need room
		// further on.
		for (int j = i + dir; j >= 0 && j < order.size(); j += dir) {
			OverheadBridge_xjal other = order.get(j);
			// Example: bridge 1 going to x1 = 10 m with 2.5 m spacing needs bridge 3 at 15 m or
			// more. Going backward, bridge 0 must be at 7.5 m or less.
			double required = x1 + (j - i) * c;
			// Both the current position and the target must be clear, so a bridge heading into the
			// way counts as in it. The 1e-9 margin absorbs rounding.
			boolean clear = dir > 0 ? Math.min(other.position().x, other.targetOffset()) >= required - 1e-9
					: Math.max(other.position().x, other.targetOffset()) <= required + 1e-9;
			if (clear) {
				continue;
			}
			// A free bridge already on its way out of the way is waited for, as a held one is.
			boolean leaving = other.isTravelling() && (dir > 0 ? other.targetOffset() >= required : other.targetOffset() <= required);
			if (!other.isPushable() || leaving) {
				blocked = true;
			} else {
				aside.add(other);
				offsets.add(required);
			}
		}
		// When any bridge blocks, nothing is pushed, so no bridge moves for a way that is not yet
		// open.
		if (blocked) {
			return false;
		}
		if (aside.isEmpty()) {
			return true;
		}
		// Counted once per call that has to push bridges aside, however many it pushes.
		bridge.countConflict();
		double duration = 0;
		for (int k = 0; k < aside.size(); k++) {
			OverheadBridge_xjal other = aside.get(k);
			Point p = other.position();
			// The longest of the single pushes sets the time for all of them, so the pushed
			// bridges move together and keep their gaps.
			duration = Math.max(duration, other.durationOf(p, new Point(offsets.get(k), p.y, p.z)));
		}
		for (int k = 0; k < aside.size(); k++) {
			aside.get(k).moveAside(offsets.get(k), duration);
		}
		// Even after pushing, the bridge does not go yet. It keeps waiting and retries when
		// onBridgeMoved wakes it.
		return false;
	}

	/** A bridge finished a move, a task or its hold on an agent: the bridges waiting for the way try again. */
	void onBridgeMoved(OverheadBridge_xjal moved) {
		// A copy of the bridges, since nextStep may act on other bridges while this loop runs.
		for (OverheadBridge_xjal b : new ArrayList<>(bridges.values())) {
			if (b != moved && b.waitingForWay) {
				b.nextStep();
			}
		}
	}

	/** The bridges that stand between the bridge and the point along the runway. */
	List<OverheadCraneBridge> getBridgesOnRouteTo(OverheadCraneBridge bridge, Point point) {
		double x0 = bridgeOf(bridge).position().x, x1 = toLocal(point).x;
		double c = spacing();
		List<OverheadCraneBridge> result = new ArrayList<>();
		for (OverheadBridge_xjal b : bridges.values()) {
			double x = b.position().x;
			// Example: from 5 m to 10 m with 2.5 m spacing, bridges strictly between 5 m and 12.5
			// m count. When the bridge is already at the point the list is empty.
			if (b.markup != bridge && ((x1 > x0 && x > x0 && x < x1 + c) || (x1 < x0 && x < x0 && x > x1 - c))) {
				result.add(b.markup);
			}
		}
		return result;
	}

	// ---- what the crane's descriptor asks ----

	/** Moves the bridge's hook to the point, as a task of the given priority. */
	void moveBridge(OverheadCraneBridge bridge, Point target, double priority, boolean workingTrip) {
		// Parent is the bridge itself and no listener is set. Negative infinity is passed as the
		// safe height and -1 makes it speed-driven. A working trip is MANUAL; otherwise it is a
		// TO_HOME move.
		addTask(movement(bridge, bridge, workingTrip ? CraneUtils.TaskType.MANUAL : CraneUtils.TaskType.TO_HOME,
				new CraneUtils.Priority(priority, requestCounter--), target, Double.NEGATIVE_INFINITY, -1, null));
	}

	void moveBridgeByProgram(OverheadCraneBridge bridge, CraneProgram program) {
		bridgeOf(bridge).runProgram(program);
	}

	CraneProgram getBridgeProgram(OverheadCraneBridge bridge) {
		CraneProgram program = bridgeOf(bridge).getProgram();
		// A bridge with no program gets an empty one, never null.
		return program == null ? new CraneProgram() : program;
	}

	OverheadCraneBridgeState getState(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).getState();
	}

	Point getTargetPoint(OverheadCraneBridge bridge) {
		CraneUtils.CraneTask task = bridgeOf(bridge).currentTask;
		// Null when the bridge has no task or runs a wait task.
		return task instanceof MovementTask ? ((MovementTask) task).getTarget() : null;
	}

	double getPriority(OverheadCraneBridge bridge) {
		CraneUtils.CraneTask task = bridgeOf(bridge).currentTask;
		// Zero when there is no task or the task has no priority.
		return task == null || task.getPriority() == null ? 0 : task.getPriority().priority;
	}

	BridgeDirection getDirection(OverheadCraneBridge bridge) {
		OverheadBridge_xjal b = bridgeOf(bridge);
		double d = b.targetOffset() - b.position().x;
		// NONE when the bridge is not travelling or already sits at its target.
		return !b.isTravelling() || d == 0 ? BridgeDirection.NONE : d > 0 ? BridgeDirection.FORWARD : BridgeDirection.BACKWARD;
	}

	double getBridgeDistanceTo(OverheadCraneBridge bridge, Point point, LengthUnits units) {
		// Distance along the runway only. The trolley and hook offsets are ignored.
		return METER.convertTo(Math.abs(toLocal(point).x - bridgeOf(bridge).position().x), units);
	}

	double getCurrentBridgeOffset(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).position().x;
	}

	double getCurrentTrolleyOffset(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).position().y;
	}

	/** Hook height relative to the crane height, as the bridge's hook offset is kept. */
	double getCurrentHookOffset(OverheadCraneBridge bridge) {
		// Example: a crane 8 m high with the hook at 3 m gives −5 m.
		return bridgeOf(bridge).position().z - markup.getCraneHeight(METER);
	}

	double getCurrentBridgeSpeed(OverheadCraneBridge bridge) {
		// Axis 0 is along the runway, 1 is the trolley axis across it, and 2 is the hoist.
		return bridgeOf(bridge).speedAlong(0);
	}

	double getCurrentTrolleySpeed(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).speedAlong(1);
	}

	double getCurrentHoistSpeed(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).speedAlong(2);
	}

	/** The hook in the crane's frame, in this controller's pixels. */
	Point getCurrentHookPosition(OverheadCraneBridge bridge) {
		Point p = bridgeOf(bridge).position();
		// Uses this controller's scale rather than the markup space used by toAbsolute.
		double k = getScale().toPixels(1, METER);
		return new Point(p.x * k, p.y * k, p.z * k);
	}

	Position getHookPosition(OverheadCraneBridge bridge) {
		OverheadBridge_xjal b = bridgeOf(bridge);
		return new Position(toAbsolute(b, b.position()), markup.getRotation(), 0);
	}

	Position getTrolleyPosition(OverheadCraneBridge bridge) {
		OverheadBridge_xjal b = bridgeOf(bridge);
		Point p = b.position();
		// The trolley rides at crane height above the hook, with the same runway and cross
		// offsets.
		return new Position(toAbsolute(b, new Point(p.x, p.y, markup.getCraneHeight(METER))), markup.getRotation(), 0);
	}

	/** The middle of the bridge girder. */
	Position getBridgePosition(OverheadCraneBridge bridge) {
		OverheadBridge_xjal b = bridgeOf(bridge);
		Point p = new Point(b.position().x, markup.getCraneWidth(METER) / 2, markup.getCraneHeight(METER));
		return new Position(toAbsolute(b, p), markup.getRotation(), 0);
	}

	boolean isReady(OverheadCraneBridge bridge) {
		OverheadBridge_xjal b = bridgeOf(bridge);
		// A bridge is ready when it is neither in downtime nor seized.
		return !b.isInDowntime() && b.seizer == null;
	}

	boolean isLoaded(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).attachedAgent != null;
	}

	void fail(OverheadCraneBridge bridge) {
		// A failure starts the bridge's downtime task, and repair stops it.
		bridgeOf(bridge).getMaintenanceController().startDowntimeTask();
	}

	void repair(OverheadCraneBridge bridge) {
		bridgeOf(bridge).getMaintenanceController().stopDowntimeTask();
	}

	boolean isFailed(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).isFailed();
	}

	void resetStats() {
		bridges.values().forEach(OverheadBridge_xjal::resetStats);
	}

	void resetStats(OverheadCraneBridge bridge) {
		bridgeOf(bridge).resetStats();
	}

	/** The mean utilization of the bridges. */
	double getUtilization() {
		// Plain mean over the bridges, and 0 when the crane has none.
		return bridges.values().stream().mapToDouble(OverheadBridge_xjal::getUtilization).average().orElse(0);
	}

	double getUtilization(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).getUtilization();
	}

	double totalTimeTravelling(OverheadCraneBridge bridge, TimeUnits units) {
		// Bridge times are kept in seconds and converted to the units asked for.
		return SECOND.convertTo(bridgeOf(bridge).getTimeTravelling(), units);
	}

	double totalTimeSlaved(OverheadCraneBridge bridge, TimeUnits units) {
		return SECOND.convertTo(bridgeOf(bridge).getTimeSlaved(), units);
	}

	double getTotalStateTimeInUnits(OverheadCraneBridge bridge, OverheadCraneBridgeState state, TimeUnits units) {
		// The enums are matched by constant name, so valueOf throws IllegalArgumentException for a
		// state with no constant of the same name in BridgeState.
		return SECOND.convertTo(bridgeOf(bridge).getStateTime(OverheadBridge_xjal.BridgeState.valueOf(state.name())), units);
	}

	double averageTimeCycle(OverheadCraneBridge bridge, TimeUnits units) {
		return SECOND.convertTo(bridgeOf(bridge).getAverageCycleTime(), units);
	}

	double totalDistanceTravelled(OverheadCraneBridge bridge, LengthUnits units) {
		// Distances are kept in meters and converted to the units asked for.
		return METER.convertTo(bridgeOf(bridge).getDistanceTravelled(), units);
	}

	double totalDistanceTransportation(OverheadCraneBridge bridge, LengthUnits units) {
		return METER.convertTo(bridgeOf(bridge).getDistanceTransportation(), units);
	}

	double totalDistanceSlave(OverheadCraneBridge bridge, LengthUnits units) {
		return METER.convertTo(bridgeOf(bridge).getDistanceSlave(), units);
	}

	int numberOfAgentsHandled(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).getAgentsHandled();
	}

	int numberOfConflicts(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).getConflicts();
	}

	/** The bridge's side of the downtimes: its maintenance-able controller. */
	Object getPMLProxy(OverheadCraneBridge bridge) {
		// Returns the bridge agent itself, which handles the downtimes of that bridge.
		return bridgeOf(bridge);
	}

	void restartMaintenanceTriggers(OverheadCraneBridge bridge, Downtime<?> downtime) {
		bridgeOf(bridge).restartMaintenanceTriggers(downtime);
	}

	void startMaintenanceManually(OverheadCraneBridge bridge, Downtime<?> downtime) {
		bridgeOf(bridge).startMaintenanceManually(downtime);
	}

	void stopMaintenanceManually(OverheadCraneBridge bridge, Downtime<?> downtime) {
		bridgeOf(bridge).stopMaintenanceManually(downtime);
	}

	boolean isMaintenanceActive(OverheadCraneBridge bridge, Downtime<?> downtime) {
		return bridgeOf(bridge).isMaintenanceActive(downtime);
	}

	double mttr(OverheadCraneBridge bridge) {
		// Repair and failure means are taken from the bridge agent in model time units, over all
		// downtimes or for one.
		return bridgeOf(bridge).getMTTRInModelUnits();
	}

	double mtbf(OverheadCraneBridge bridge) {
		return bridgeOf(bridge).getMTBFInModelUnits();
	}

	double mttrFor(OverheadCraneBridge bridge, Downtime<?> downtime) {
		return bridgeOf(bridge).getMTTRInModelUnits(downtime);
	}

	double mtbfFor(OverheadCraneBridge bridge, Downtime<?> downtime) {
		return bridgeOf(bridge).getMTBFInModelUnits(downtime);
	}
}
