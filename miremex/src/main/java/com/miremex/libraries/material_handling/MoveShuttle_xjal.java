/*
 * Moves agents along a route at computed speeds while each agent sits inside an embedded Delay;
 * the block's in and out ports map straight onto that delay. When an agent enters, startMotion
 * asks order() for a MoveRequest, builds a MotionState for it and attaches a MotionHandle as the
 * agent's movement data. The MotionState either builds a speed profile from the request's
 * kinematics or follows a segment supplied later. It also schedules a TargetReachEvent for the
 * moment the remaining route distance is covered. When that event fires, the agent is snapped to
 * the route end and released from the delay.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.MovementType;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.core.CoreMarkupUtils;
import com.miremex.libraries.processmodeling.Delay;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses and model code customize the block through order(), which supplies each agent's route
 * and kinematics, and through the four empty callbacks.
 */
public class MoveShuttle_xjal<T extends Agent> extends com.miremex.libraries.material_handling.MHLBlock_xjal {
	/**
	 * Shared by every agent of this block: attach installs a fresh MotionHandle as the agent's
	 * movement data, and detach clears it again.
	 */
	private class ShuttleMotionListener implements MovementController, Serializable {
		
		@Override
		public void attach(Agent mobileAgent) {
			// MotionHandle reads the agent's MotionState in its constructor, so the state must
			// already be in motionStates when attach runs.
			AgentBinding.of(mobileAgent).setMovementData(new MotionHandle(mobileAgent));
		}
		
		@Override
		public void detach(Agent mobileAgent) {
			// Clearing the movement data hands the agent's position updates back from this block.
			AgentBinding.of(mobileAgent).setMovementData((MovementData) null);
		}
	}

	/**
	 * Adapts a MotionState to the MovementData interface so that outside code can read or change
	 * an agent's speed while it moves. Each call looks the state up in motionStates again, while
	 * the request captured at attach time is kept to restore the original kinematics.
	 */
	private class MotionHandle implements MovementData, Serializable {
		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient Agent agent;
		
		@MireMexCustomSerialization
		private final transient MoveRequest request;
		
		MotionHandle(Agent mobileAgent) {
			agent = mobileAgent;
			// Only the request is cached here, because the MotionState object for the agent can be
			// replaced by a later startMotion.
			MotionState motionState = motionStates.get(agent);
			request = motionState.order;
		}

		@Override
		public MovementController getController() {
			return motionListener;
		}

		@Override
		public double getSpeed(SpeedUnits speedUnits) {
			MotionState motionState = motionStates.get(agent);
			// MotionState works in metres per second, so the speed is converted to the caller's
			// units on the way out.
			return MPS.convertTo(motionState.currentSpeed(), speedUnits);
		}

		@Override
		public void setSpeed(double speed, SpeedUnits speedUnits) {
			// Changing speed restarts the profile at the new value with the state's current end
			// speed, maximum speed and acceleration.
			double metersPerSecond = speedUnits.convertTo(speed, MPS);
			MotionState motionState = motionStates.get(agent);
			// cancel must come first: startMotion throws if a motion is still active, and cancel
			// also records the distance covered so far as the new base.
			motionState.cancel();
			motionState.startMotion(metersPerSecond);
		}

		@Override
		public void updatePosition() {
			MotionState motionState = motionStates.get(agent);
			motionState.updatePosition3();
			// After the MotionState has placed the agent at its computed coordinates, the location
			// is set again from the agent's route data.
			AgentBinding.of(agent).setLocation(RouteDataHelper.getAgentRouteLocation(agent));
		}

		/**
		 * Each restore method reads the live speed before cancelling and restarts from that speed,
		 * so the agent continues without a speed jump and only the restored parameter changes.
		 */
		public void restoreEndSpeed() {
			MotionState motionState = motionStates.get(agent);
			double currentSpeed = motionState.currentSpeed();
			motionState.cancel();
			motionState.endSpeed = request.endSpeed;
			motionState.startMotion(currentSpeed);
		}

		public void restoreMaxSpeed() {
			MotionState motionState = motionStates.get(agent);
			double currentSpeed = motionState.currentSpeed();
			motionState.cancel();
			motionState.maxSpeed = request.maxSpeed;
			// A zero maximum speed in the request means no limit, matching the convention in the
			// MotionState constructor.
			if (motionState.maxSpeed == 0) motionState.maxSpeed = Double.POSITIVE_INFINITY;
			motionState.startMotion(currentSpeed);
		}

		public void restoreAcceleration() {
			MotionState motionState = motionStates.get(agent);
			double currentSpeed = motionState.currentSpeed();
			motionState.cancel();
			motionState.acceleration = request.acceleration;
			// As with maximum speed, a zero acceleration is stored as infinity, which distanceOver
			// treats as an instant speed change covering no distance.
			if (motionState.acceleration == 0) motionState.acceleration = Double.POSITIVE_INFINITY;
			motionState.startMotion(currentSpeed);
		}

		public double getDistance(LengthUnits lengthUnits) {
			return 0;
		}
	}

	/**
	 * Created in getTopBlock, which runs from doCreate and setupPlainVariables_xjal, so it exists
	 * before any agent enters.
	 */
	private ShuttleMotionListener motionListener;

	/**
	 * Holds one MotionState for each agent that currently has an active motion in this block.
	 * Entries are added in startMotion and removed by cancelMotion and releaseAgent.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<T, MotionState> motionStates = new LinkedHashMap<T, MotionState>();

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors35 = createElementDescriptors(MoveShuttle_xjal.class);

	/**
	 * Fixed drawing scale that getScale returns for this block.
	 */
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final com.miremex.engine.Scale scale = new Scale(10);

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Embedded delay that holds each agent for the duration of its move. It is created in
	 * initStructure and wired to the ports in doCreate.
	 */
	public com.miremex.libraries.processmodeling.Delay<T> delay;

	@MireMexInternalCodegenAPI
	protected static final int _rectangle = 2;

	@MireMexInternalCodegenAPI
	protected static final int _iconOval3 = 3;

	@MireMexInternalCodegenAPI
	protected static final int _iconLine3 = 4;

	@MireMexInternalCodegenAPI
	protected static final int _curve = 5;

	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 6;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 7;

	protected com.miremex.engine.presentation.ShapeRectangle rectangle;

	protected com.miremex.engine.presentation.ShapeOval iconOval3;

	protected com.miremex.engine.presentation.ShapePolyLine iconLine3;

	protected com.miremex.engine.presentation.ShapeCurve curve;

	protected com.miremex.engine.presentation.ShapeGroup iconMnemonic;

	/**
	 * Own drawing level, appended after the inherited levels in createLevels.
	 */
	protected com.miremex.engine.markup.Level level;

	private Level[] levels32;

	/**
	 * Mapped onto delay.in in doCreate, so arriving agents enter the delay and start moving in
	 * onDelayEnter.
	 */
	public com.miremex.engine.Port<Object, Object> in = new com.miremex.engine.Port<Object, Object>(this);

	/**
	 * Mapped onto delay.out, through which agents leave once their delay is stopped.
	 */
	public com.miremex.engine.Port<Object, Object> out = new com.miremex.engine.Port<Object, Object>(this);

	/**
	 * Called once per agent at entry by startMotion. The returned request must carry routeData,
	 * and its mode decides whether a profile is computed from speeds or a segment is awaited.
	 */
	public MoveRequest order(T agent) {
		return null;
	}

	/**
	 * Called after the agent's motion has been started.
	 */
	public void onEnter(T agent) {
		// Empty by default
	}

	/**
	 * Called after the agent's motion has been cancelled on leaving the delay.
	 */
	public void onExit(T agent) {
		// Empty by default
	}

	/**
	 * Called after the agent's motion has been detached and cancelled because it was removed from
	 * the delay.
	 */
	public void onRemove(T agent) {
		// Empty by default
	}

	/**
	 * Called after the agent was placed at the route end and its delay was stopped.
	 */
	public void onTargetReach(T agent) {
		// Empty by default
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@Override
	@MireMexInternalCodegenAPI
	public java.util.Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors35;
	}

	@Override
	public Scale getScale() {
		return scale;
	}

	/**
	 * Lets the engine report the embedded delay under the name "delay".
	 */
	@Override
	public String getNameOf(Agent agent) {
		if (agent == delay) return "delay";
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	/**
	 * The anonymous subclass forwards the delay's enter, exit and remove callbacks to this block,
	 * which is how motion is tied to the agent's stay in the delay.
	 */
	protected com.miremex.libraries.processmodeling.Delay<T> instantiate_delay_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			public void onEnter(T agent, double t) {
				onDelayEnter(this, agent, t);
			}

			public void onExit(T agent) {
				onDelayExit(this, agent);
			}

			public void onRemove(T agent) {
				onDelayRemove(this, agent);
			}
		};
	}

	/**
	 * Fills the delay's settings before createAsEmbedded runs in doCreate; tableInput is not read
	 * here.
	 */
	private void configureDelay(Delay<T> delay, TableInput tableInput) {
		// The delay is set to the manual type and is ended here only through stopDelay calls in
		// handleTargetReach and releaseAgent.
		delay.type = com.miremex.libraries.processmodeling.Delay.MANUAL;
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = false;
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void configureDelayHook(Delay<T> delay, TableInput tableInput) {
	}

	/**
	 * Motion starts before the user callback, so onEnter already sees the agent's MotionState.
	 */
	private void onDelayEnter(Delay<T> delay, T agent, double time) {
		startMotion(agent);
		onEnter(agent);
	}

	/**
	 * Cancelling first removes the agent's state and freezes its position before the user's onExit
	 * runs.
	 */
	private void onDelayExit(Delay<T> delay, T agent) {
		cancelMotion(agent);
		onExit(agent);
	}

	private void onDelayRemove(Delay<T> delay, T agent) {
		// hasMotion must be checked before cancelMotion, since cancelMotion removes the map entry
		// that hasMotion tests.
		if (hasMotion(agent)) motionListener.detach(agent);
		cancelMotion(agent);
		onRemove(agent);
	}

	/**
	 * Sets up one agent's motion from its request in a fixed order: the state is created,
	 * registered in the map and linked to the request, then started, then the listener is
	 * attached, and finally the position is refreshed once.
	 */
	private void startMotion(T agent) {
		MoveRequest request = order(agent);
		RouteData routeData = request.routeData;
		if (routeData == null) {
			error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("routeData"));
		}
		
		// The agent is moved into the space of the route's first movement before any position
		// along the route is computed.
		agent.setSpace(getRouteSpace(routeData));
		MotionState state = new MotionState(agent, request);
		// Linking the state to the request lets a later startProfile or replan reach this motion.
		request.state = state;
		motionStates.put(agent, state);
		
		// ALONG_ROUTE starts the kinematic profile at once. BY_MOTION calls replan, which does
		// nothing until a segment has been given through startProfile.
		if (request.mode == MoveMode.ALONG_ROUTE) {
			state.restart();
		}
		else {
			request.replan();
		}
		
		// Attach comes after motionStates.put because the MotionHandle constructor reads the state
		// from the map.
		motionListener.attach(agent);

		// Draws the agent at its starting point right after the motion begins.
		AgentBinding.of(agent).updatePosition();
	}

	/**
	 * Accepts agents that have no state, for example after handleTargetReach or releaseAgent
	 * already ran, and then does nothing.
	 */
	private void cancelMotion(Agent agent) {
		MotionState state = motionStates.remove(agent);
		if (state != null) {
			state.cancel();
		}
	}

	/**
	 * Run by TargetReachEvent when the scheduled travel time has elapsed. It returns at once if
	 * the agent no longer has a state.
	 */
	private void handleTargetReach(T agent) {
		MotionState state = motionStates.get(agent);
		if (state == null) return;
		
		// Detaching first stops further position updates from the handle before the agent is
		// snapped to the end point.
		motionListener.detach(agent);
		
		// Pins the agent exactly to the route end, so that any small gap left by numeric error in
		// the profile does not show.
		state.placeOnRoute();
		// Ends the manual delay so the agent can move on through out.
		delay.stopDelay(agent);
		
		onTargetReach(agent);
	}

	/**
	 * A route's space is taken from its first movement, so routeData must contain at least one
	 * movement.
	 */
	private Agent getRouteSpace(RouteData routeData) {
		return routeData.getFirstMovement().getSpace();
	}

	/**
	 * Dispatches on the concrete movement type. Distance is measured in metres from the movement's
	 * start for the plain and path types, while jib movements pass it on to positionAtRotation.
	 */
	private static Position positionAlongMovement(IMovement movement, double distance, Position result) {
		if (movement instanceof PlainMovement) return plainPositionAt((PlainMovement)movement, distance, result);
		if (movement instanceof PathMovement) return pathPositionAt((PathMovement)movement, distance, result);
		if (movement instanceof JibCraneController_xjal.RotationMovement) return jibPositionAt((JibCraneController_xjal.RotationMovement)movement, distance, result);
		throw new RuntimeException();
	}

	/**
	 * Places a point at a given distance along the straight line from source to target. The
	 * distance is first converted from metres into the space's pixel units, the same units as the
	 * coordinates.
	 */
	private static Position plainPositionAt(PlainMovement movement, double distance, Position result) {
		distance = movement.getSpace().toPixels(distance, METER);
		
		Point src = movement.getSource();
		Point trg = movement.getTarget();
		double dx = trg.x - src.x;
		double dy = trg.y - src.y;
		double dz = trg.z - src.z;
		
		double length = com.miremex.engine.Utilities.getLength(dx, dy, dz);
		// A zero-length or NaN-length move cannot give a direction, so the source point is
		// returned and the rotation fields are left as they are.
		if (!(length > 0)) {
			if (result == null) result = new Position();
			result.setLocation(src);
			return result;
		}
		
		double ux = dx / length;
		double uy = dy / length;
		double uz = dz / length;
		
		// The horizontal heading comes from the x/y direction. For example, source (0,0,0) and
		// target (3,4,0) give length 5, unit vector (0.6,0.8,0), and at 10 pixels the point
		// (6,8,0).
		double rotation = Math.atan2(uy, ux);
		// The sign is flipped, so a segment that climbs in z gives a negative vertical rotation.
		double verticalRotation = -Math.asin(uz);
		
		if (result == null) result = new Position();
		result.x = src.x + ux * distance;
		result.y = src.y + uy * distance;
		result.z = src.z + uz * distance;
		result.rotation = rotation;
		result.verticalRotation = verticalRotation;
		return result;
	}

	/**
	 * Path positions are offsets along the whole path, so the movement's own source offset is
	 * added to the distance travelled on it.
	 */
	private static Position pathPositionAt(PathMovement movement, double distance, Position result) {
		return CoreMarkupUtils.getPositionAtOffset(movement.getPath(), movement.getSourceOffset(METER) + distance, METER, result);
	}

	/**
	 * Gives the point where the last movement of the route ends: the jib end position, the path
	 * point at the target offset, or the plain target. Any other movement type yields null.
	 */
	private Point getRouteEndPoint(RouteData routeData) {
		IMovement lastMovement = routeData.getLastMovement();
		if (lastMovement instanceof JibCraneController_xjal.RotationMovement) {
			return ((JibCraneController_xjal.RotationMovement)lastMovement).getEndPosition();
		}
		
		if (lastMovement.getType() == MovementType.PATH) {
			double distance = ((PathMovement)lastMovement).getTargetOffset(METER);
			Position position = ((PathMovement)lastMovement).getPath().getPositionAtOffset(distance, METER, null);
			return new Point(position);
		}

		if (lastMovement.getType() == MovementType.PLAIN) {
			Position position = ((PlainMovement)lastMovement).getTarget();
			return new Point(position);
		}
		
		return null;
	}

	/**
	 * Stops an agent's motion from outside and lets it leave the delay.
	 */
	void releaseAgent(Agent agent) {
		// The entry is removed first, so later lookups for this agent, including a pending
		// handleTargetReach and cancelMotion, find no state and do nothing.
		MotionState state = motionStates.remove(agent);
		if (state == null) return;

		motionListener.detach(agent);
		
		state.cancel();
		delay.stopDelay(agent);
	}

	/**
	 * Returns MotionSegment.EMPTY for agents without a motion, so callers need no null check.
	 */
	MotionSegment getMotionSegment(T agent) {
		MotionState state = motionStates.get(agent);
		if (state == null) return MotionSegment.EMPTY;
		
		return state.currentSegment();
	}

	/**
	 * True from startMotion until the state is removed by cancelMotion or releaseAgent.
	 */
	boolean hasMotion(T agent) {
		return motionStates.containsKey(agent);
	}

	/**
	 * For jib movements the distance argument is handed to positionAtRotation unchanged.
	 */
	private static Position jibPositionAt(JibCraneController_xjal.RotationMovement movement, double distance, Position result) {
		return movement.positionAtRotation(distance, result);
	}

	enum MoveMode {
		/** strictly follow the given kinematics */
		BY_MOTION,
		
		/**
		 * Follows the route with a profile computed from start, end and maximum speed and
		 * acceleration.
		 */
		ALONG_ROUTE
	}

	/**
	 * Describes how one agent should move. ALONG_ROUTE uses the speed fields, while BY_MOTION
	 * waits for a segment through startProfile and recomputes it with replan.
	 */
	class MoveRequest implements Serializable {
		private static final long serialVersionUID = 1L;

		final MoveMode mode;
		double startSpeed;
		double endSpeed;
		double maxSpeed;
		double acceleration;
		
		RouteData routeData;

		/**
		 * Set by startProfile; null until then, which keeps replan from doing anything.
		 */
		private MotionSegment segment;
		
		/**
		 * Set by startMotion once the agent's MotionState exists.
		 */
		@MireMexCustomSerialization
		private transient MotionState state;
		
		/**
		 * A zero maxSpeed or acceleration is later read as unlimited by MotionState.
		 */
		MoveRequest(RouteData routeData, double startSpeed, double maxSpeed, double endSpeed, double acceleration) {
			mode = MoveMode.ALONG_ROUTE;			
			this.startSpeed = startSpeed;
			this.maxSpeed = maxSpeed;
			this.endSpeed = endSpeed;
			this.acceleration = acceleration;
			
			this.routeData = routeData;
		}
		
		/**
		 * Only the route is set, and the speed fields stay zero because this mode takes its
		 * kinematics from a segment.
		 */
		MoveRequest(RouteData routeData) {
			mode = MoveMode.BY_MOTION;			
			this.routeData = routeData;
		}

		/**
		 * Throws for ALONG_ROUTE requests. Otherwise it stores the segment and restarts the
		 * agent's motion from the current time with it.
		 */
		void startProfile(MotionSegment segment) {
			if (mode != MoveMode.BY_MOTION) {
				throw new RuntimeException("invalid movement mode");
			}
			this.segment = segment;
			replan();
		}
		
		void replan() {
			// Needs both an attached state and a segment. The cancel is required because
			// startSegment throws while a motion is active.
			if (state != null && segment != null) {
				state.cancel();
				state.startSegment(segment);
			}
		}
		
		MotionSegment getSegment() {
			return segment;
		}
	}

	/**
	 * Tracks one agent's progress along its route. Distance is split into baseDistance, covered by
	 * earlier motions, plus the distance of the current motion, which counts from zero at its own
	 * start.
	 */
	private class MotionState implements Serializable {
		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient T agent;

		@MireMexCustomSerialization
		private final transient MoveRequest order;

		/**
		 * Route lengths are read in metres, and every distance in this class is in metres.
		 */
		private RouteData route;

		/**
		 * Despite its name it holds the request's startSpeed, and restart passes it as the
		 * starting speed.
		 */
		private double startOffset;
		private double endSpeed;
		private double maxSpeed;
		private double acceleration;

		// state for current moving segment
		private Motion motion;
		/**
		 * Pending target-reach event for the current motion. It stays null when a segment never
		 * reaches the route end.
		 */
		private EventExecutor.ScheduledEvent event;
		/**
		 * Starts at -1 so that an update at simulation time 0 still passes the guard in
		 * updatePosition3.
		 */
		private double lastUpdateTime = -1;
		
		// state saved when a motion stops
		private double baseDistance = 0;
		/**
		 * Speed reported while no motion is active, taken at the last stop or cancel.
		 */
		private double baseSpeed = 0;
		
		/**
		 * Only ALONG_ROUTE copies kinematics here. For BY_MOTION the fields stay zero and the
		 * segment supplies the movement.
		 */
		MotionState(T agent, MoveRequest order) {
			this.agent = agent;
			this.route = order.routeData;
			this.order = order;
			
			if (this.order.mode == MoveMode.ALONG_ROUTE) {
				endSpeed = this.order.endSpeed;
				maxSpeed = this.order.maxSpeed;
				// Zero means no limit, which the profile reads as infinity.
				if (maxSpeed == 0) maxSpeed = Double.POSITIVE_INFINITY;
				
				acceleration = this.order.acceleration;
				if (acceleration == 0) acceleration = Double.POSITIVE_INFINITY;
				
				startOffset = this.order.startSpeed;
			}
		}

		/**
		 * Records progress before the motion is dropped. With no active motion it resets
		 * baseDistance to 0.
		 */
		private void saveState() {
			baseDistance = (motion == null) ? 0 : currentDistance();
			baseSpeed    = currentSpeed();
		}
		
		void startSegment(MotionSegment segment) {
			// At most one motion may be active. Callers must cancel first, as replan does.
			if (motion != null) {
				throw new RuntimeException("Shuttle motion internal error");
			}
			
			// The motion only needs to cover what is left of the route after baseDistance.
			double routeDistance = route.distance(METER);
			double routeRemainingDistance = routeDistance - baseDistance;
			
			motion = new SegmentMotion(segment);
			
			// schedule next target reach event
			double targetTime = motion.timeToDistance(routeRemainingDistance);
			// A negative time can come only from an inconsistent motion model, so it is treated as
			// an internal error.
			if (targetTime < 0) {
				throw new RuntimeException("Shuttle motion internal error");
			}
			// A segment that does not reach the remaining distance returns infinity, and then no
			// target event is scheduled.
			if (Double.isFinite(targetTime)) {
				event = new TargetReachEvent(targetTime, agent);
			}
		}
		
		void restart() {
			startMotion(startOffset);
		}

		/**
		 * Builds a speed profile that starts now at startSpeed and covers exactly the remaining
		 * distance, ending at zero speed since minSpeed is 0. Unlike startSegment, it always
		 * schedules the target event.
		 */
		void startMotion(double startSpeed) {
			if (motion != null) {
				throw new RuntimeException("Shuttle motion internal error");
			}

			double routeDistance = route.distance(METER);
			double routeRemainingDistance = routeDistance - baseDistance;
			
			// The profile's distance counts from zero, which is why currentDistance adds
			// baseDistance to it.
			motion = new ComplexMovement(time(SECOND), startSpeed, endSpeed, maxSpeed, acceleration, 0, routeRemainingDistance);
					
			// schedule next target reach event
			double targetTime = motion.timeToDistance(routeRemainingDistance);
			if (targetTime < 0) {
				throw new RuntimeException("Shuttle motion internal error");
			}
			
			// timeToDistance returns a delay from now, which TargetReachEvent passes to
			// scheduleIn.
			event = new TargetReachEvent(targetTime, agent);
		}
		
		/**
		 * Used on arrival: the progress is saved, the motion is dropped and the agent is moved to
		 * the route's end point.
		 */
		void placeOnRoute() {
			saveState();
			
			// reset local motion state
			motion = null;

			// place on route end
			Point point = getRouteEndPoint(route);
			agent.setLocation(point);
			
			// Only an end point that is a Position carries a rotation to copy, for example a jib
			// end position.
			if (point instanceof Position) {
				Position p = (Position)point;
				agent.setRotation(p.rotation);
			}
		}
		
		/**
		 * Freezes the motion at the current time. It updates the agent's coordinates, saves
		 * distance and speed, then drops the motion and its pending event. It does nothing when no
		 * motion is active.
		 */
		void cancel() {
			if (motion == null) return;
			
			// Position is updated before saving, so the agent is drawn where the motion stopped.
			updatePosition3();
			saveState();

			// cancel completely local motion state
			motion = null;
			
			// Cancelling the event keeps a stale arrival from firing after the motion has changed.
			if (event != null) {
				event.cancel();
				event = null;
			}
		}
		
		double currentSpeed() {
			if (motion == null) return baseSpeed;

			return motion.speedAt(time(SECOND));
		}
		
		/**
		 * Total distance along the route since this state was created.
		 */
		private double currentDistance() {
			if (motion == null) return baseDistance;
			
			double time = time(SECOND);
			
			return baseDistance + motion.distanceAt(time);
		}
		
		/**
		 * Finds the movement that contains the current distance and the offset within it. It
		 * returns null once the distance passes the end of the last movement.
		 */
		private Position currentPosition() {
			// next position along Route
			IMovement currentMovement = null;
			double currentDistance = currentDistance();
			
			for (IMovement move : route.getMovements()) {
				double moveDistance = move.distance(METER);
				// Skips a movement only when the distance reaches past its end by at least
				// EPSILON. For example, movements of 5 m and 3 m with 6.2 m covered skip the first
				// and give 1.2 m on the second, while 5.00005 m stays at the end of the first.
				if (currentDistance >= moveDistance + EPSILON) {
					currentDistance -= moveDistance;
					continue;
				}
				
				// hit on the current movement
				currentMovement = move;
				break;
			}

			// Past the route end there is no position, and updatePosition3 then leaves the agent
			// where it is.
			if (currentMovement == null) return null;
			
			Position position = positionAlongMovement(currentMovement, currentDistance, null);
			return position;
		}
		
		private void updatePosition3() {
			// The guard below skips a second update within the same simulation time, since
			// time-based values would not change.
			double currentTime = time(SECOND);
			
			// avoid repeated updates
			if (currentTime <= lastUpdateTime) return;
			
			Position position = currentPosition();
			if (position == null) return;

			// Orientation is applied only when the agent has automatic rotation enabled.
			agent.setXYZ(position.x, position.y, position.z);
			if (agent.isAutomaticHorizontalRotation()) {
				agent.setRotation(position.rotation);
			}
			if (agent.isAutomaticVerticalRotation()) {
				agent.setVerticalRotation(position.verticalRotation);
			}
			
			lastUpdateTime = currentTime;
		}
		
		/**
		 * Returns EMPTY when no motion is active.
		 */
		private MotionSegment currentSegment() {
			return (motion == null) ? MotionSegment.EMPTY : motion.segmentAt(time(SECOND));
		}
	}

	/**
	 * Time-based speed and distance model for one motion, using simulation time in seconds.
	 * Distances count from the motion's own start.
	 */
	interface Motion {
		/** returns the time when distance is reached */
		double timeToDistance(double distance);
		
		/**
		 * Both queries take absolute simulation time rather than time since the start.
		 */
		double speedAt(double time);
		double distanceAt(double time);
		
		MotionSegment segmentAt(double time);

		/**
		 * Tolerance check using the same EPSILON as the distance comparisons.
		 */
		static boolean isZero(double value) {
			if (Math.abs(value) < EPSILON) return true;
			return false;
		}
	}

	/**
	 * Continues a given MotionSegment from the current time, capped so it neither speeds up
	 * without end into negative speed nor stops short of a rising speed.
	 */
	private class SegmentMotion implements Motion, Serializable {
		private MotionSegment segment;
		private double startTime;
		
		/**
		 * The segment is sampled at the current time to take its present speed and acceleration as
		 * the new starting point.
		 */
		SegmentMotion(MotionSegment segment) {
			startTime = time(SECOND);
			
			double v0 = segment.getSpeedAt(startTime);
			double a  = segment.getAccelerationAt(startTime);
			
			// A stationary segment is kept as given. A decelerating one is rebuilt to run only
			// until speed 0, and any other is rebuilt with no upper speed limit.
			if (a == 0 && v0 == 0) {
				this.segment = segment;
			} else if (a < 0) {
				this.segment = new MotionSegment(startTime, v0, a, 0);
			} else {
				this.segment = new MotionSegment(startTime, v0, a, Double.POSITIVE_INFINITY);
			}
		}
		
		@Override
		public double timeToDistance(double distance) {
			if (Motion.isZero(distance)) return 0;

			// When the asked distance equals the segment's full distance within EPSILON, the
			// segment duration is returned rather than solving for the time.
			double maxDist = segment.getDistance();
			if (Math.abs(maxDist - distance) < EPSILON) {
				// return full time of segment
				return segment.getDuration();
			}
			return segment.getTimeToDistance(distance);
		}

		/**
		 * Before the motion's start time the speed and distance are 0, and segmentAt returns
		 * EMPTY.
		 */
		@Override
		public double speedAt(double time) {
			if (time < startTime) return 0;
			return segment.getSpeedAt(time);
		}

		@Override
		public double distanceAt(double time) {
			if (time < startTime) return 0;
			return segment.getDistanceAt(time);
		}
		
		@Override
		public MotionSegment segmentAt(double time) {
			if (time < startTime) return MotionSegment.EMPTY;
			return segment;
		}
		
	}

	/**
	 * Motion that covers a given distance with up to two consecutive segments.
	 */
	private class ComplexMovement implements Motion, Serializable {
		/**
		 * Times are absolute simulation seconds, and distances are metres counted from the start
		 * of this movement.
		 */
		private double startTime;
		private double startSpeed;
		private double endSpeed;
		private double maxSpeed;
		private double acceleration;
		private double totalDistance;
		
		/**
		 * firstSegment brings the speed to its target and may cruise there, and secondSegment
		 * brakes from that speed to minSpeed.
		 */
		MotionSegment firstSegment;
		MotionSegment secondSegment;
		
		/**
		 * middleDistance is what the first phase covers and finalDistance is what the second
		 * covers. For a non-zero distance the two add up to the total.
		 */
		private final double firstDuration;
		private final double secondDuration;
		private final double middleDistance;
		private final double finalDistance;
		
		/**
		 * Chooses the profile from the ordering of startSpeed and endSpeed. minSpeed is the speed
		 * at the end of the braking phase; startMotion always passes 0.
		 */
		ComplexMovement(double startTime, double startSpeed, double endSpeed, double maxSpeed, double acceleration, double minSpeed, double distance) {
			this.startTime = startTime;
			this.startSpeed = startSpeed;
			this.endSpeed = endSpeed;
			this.maxSpeed = maxSpeed;
			this.acceleration = acceleration;
			
			// Tiny and negative distances both become 0, so a route that has already been covered
			// yields an empty profile.
			if (Math.abs(distance) < EPSILON) {
				distance = 0;
			}
			else if (distance < 0) distance = 0;
			
			totalDistance = distance;
			
			// Braking cannot end above endSpeed, so such a minSpeed is replaced by 0.
			if (minSpeed > endSpeed) {
				minSpeed = 0;
			}
			
			// With nothing to cover, both phases are empty and timeToDistance(0) returns duration
			// 0, so the target event fires without delay.
			if (distance == 0) {
				firstSegment = MotionSegment.EMPTY;
				secondSegment = MotionSegment.EMPTY;
				middleDistance = 0;
				firstDuration = 0;
				secondDuration = 0;
				finalDistance = 0;
				return;
			}
						
			// Faster than endSpeed: decelerate to endSpeed, cruise at it, then brake to minSpeed.
			if (startSpeed > endSpeed) {
				firstSegment = new MotionSegment(startTime, startSpeed, -acceleration, endSpeed);
				
				// cruiseDistance is the distance minus the full braking distance from startSpeed
				// to minSpeed. For example, start 4, end 2, acceleration 1, minSpeed 0 and
				// distance 20 give a braking distance of 8 and a cruise of 12.
				double cruiseDistance = distance - distanceOver(startSpeed, minSpeed, -acceleration);
				
				// In that example, decelerating takes 2 s and cruising 12/2 = 6 s, so
				// firstDuration is 8 and the first phase covers 6 + 12 = 18 m, leaving 2 m to
				// brake from 2 to 0.
				if (cruiseDistance > 0) {
					firstDuration = firstSegment.getDuration() + cruiseDistance / endSpeed;
					middleDistance = firstSegment.getDistanceBetween(startTime, startTime + firstDuration);
				} else {
					firstDuration = firstSegment.getDuration();
					middleDistance = firstSegment.getDistance();
				}
				
				// Braking starts at the first phase's end time from endSpeed.
				secondSegment = new MotionSegment(startTime + firstDuration, endSpeed, -acceleration, minSpeed);
			}
			else if (startSpeed < endSpeed) {
				// Slower than endSpeed: if the distance is long enough, the speed rises to
				// endSpeed and the agent brakes before the end. Otherwise one of the shortened
				// variants below is used.
				double accelerationDistance = distanceOver(startSpeed, endSpeed, maxSpeed);
				double brakingDistance = distanceOver(endSpeed, minSpeed, -acceleration);
				
				if (distance <= brakingDistance + accelerationDistance) {
					// If the distance is no longer than braking straight from startSpeed needs,
					// the else branch simply brakes from startSpeed.
					if (distance > distanceOver(startSpeed, minSpeed, -acceleration) + EPSILON) {
						if (!Double.isFinite(acceleration)) {
							firstDuration = MotionSegment.travelTime(startSpeed, maxSpeed, distance);
							firstSegment = new MotionSegment(startTime, startSpeed, maxSpeed, startSpeed + firstDuration * maxSpeed);
							middleDistance = firstSegment.getDistance();
							secondSegment = MotionSegment.EMPTY;
						}
						else if (!Double.isFinite(maxSpeed)) {
							double v2 = Math.sqrt(square(minSpeed) + 2.0 * acceleration * distance);
							firstDuration = 0;
							middleDistance = 0;
							firstSegment = MotionSegment.EMPTY;
							secondSegment = new MotionSegment(startTime, v2, -acceleration, minSpeed);
						}
						else {
							// first segment ends where the second one can still stop at the end of the distance
							double acc = acceleration;
							// The closed form below gives the time the first phase may run before
							// braking must begin.
							double max = maxSpeed;
							firstDuration = -(max * startSpeed + acc * startSpeed
									- Math.sqrt((max + acc) * (acc * square(startSpeed) + max * square(minSpeed) + 2.0 * distance * max * acc)))
									/ (square(max) + acc * max);
							
							firstSegment = new MotionSegment(startTime, startSpeed, maxSpeed, startSpeed + firstDuration * maxSpeed);
							middleDistance = firstSegment.getDistance();
							secondSegment = new MotionSegment(startTime + firstDuration, firstSegment.getLimit(), -acceleration, minSpeed);
						}
						
						// A negative time means the closed form had no valid root for these
						// inputs.
						if (firstDuration < 0) {
							throw new RuntimeException("Internal error in ComplexMovement");
						}
					}
					else {
						// Only braking from startSpeed is used.
						firstSegment = MotionSegment.EMPTY;
						secondSegment = new MotionSegment(startTime, startSpeed, -acceleration, minSpeed);
						middleDistance = 0;
						firstDuration = 0;
					}
				}
				else {
					firstSegment = new MotionSegment(startTime, startSpeed, maxSpeed, endSpeed);
					// The first phase covers everything except the braking distance from endSpeed.
					// For example, endSpeed 3, acceleration 1.5 and minSpeed 0 give a braking
					// distance of 3, so 7 of 10 m are covered first.
					middleDistance = distance - brakingDistance;
					firstDuration = firstSegment.timeToCover(startTime, middleDistance);
					
					secondSegment = new MotionSegment(startTime + firstDuration, endSpeed, -acceleration, minSpeed);
				}
			}
			else {
				// equal speed case
				double cruiseDistance = distance - distanceOver(startSpeed, minSpeed, -acceleration);

				// move at constant speed first, if there is distance for it
				if (cruiseDistance > 0) {
					firstSegment = new MotionSegment(startTime, endSpeed, 0, endSpeed);
					middleDistance = cruiseDistance;
					firstDuration = firstSegment.timeToCover(startTime, middleDistance);
					
					secondSegment = new MotionSegment(startTime + firstDuration, endSpeed, -acceleration, minSpeed);
				}
				
				// move as braking
				else {
					firstSegment = MotionSegment.EMPTY;
					middleDistance = 0;
					firstDuration  = 0;
					secondSegment = new MotionSegment(startTime, endSpeed, -acceleration, minSpeed);
				}
			}
			
			// Both values come from the second segment as built above, whichever branch ran.
			finalDistance = secondSegment.getDistance();
			secondDuration = secondSegment.getDuration();
		}
		
		/**
		 * Time from startTime until the second phase ends.
		 */
		double totalDuration() {
			return firstDuration + secondDuration;
		}
		
		/**
		 * The intervals exclude their start time, so at exactly startTime this returns EMPTY.
		 */
		@Override
		public MotionSegment segmentAt(double time) {
			// A time equal to firstEndTime still belongs to the first segment.
			if (time > startTime && time <= firstEndTime()) {
				return firstSegment;
			}
			else if (time > firstEndTime() && time <= secondEndTime()) {
				return secondSegment;
			}
			else return MotionSegment.EMPTY;
		}
		
		/**
		 * After the end, the full totalDistance is reported.
		 */
		@Override
		public double distanceAt(double time) {
			if (time < startTime) return 0;
			else if (time <= firstEndTime()) {
				return firstSegment.getDistanceAt(time);
			}
			else if (time <= secondEndTime()) {
				// The second segment's distance starts from zero at its own start, so the first
				// phase's distance is added.
				return secondSegment.getDistanceAt(time) + middleDistance;
			}
			else {
				return totalDistance;
			}
		}
		
		/**
		 * After the second phase ends, the speed is reported as 0.
		 */
		@Override
		public double speedAt(double time) {
			// At exactly startTime, startSpeed is returned directly.
			if (time < startTime) return 0;
			else if (time == startTime) return startSpeed;
			else if (time <= firstEndTime()) {
				return firstSegment.getSpeedAt(time);
			}
			else if (time <= secondEndTime()) {
				return secondSegment.getSpeedAt(time);
			}
			else {
				return 0;
			}
		}
		
		/**
		 * Inverts distanceAt and returns time measured from startTime. Distances no phase reaches
		 * give infinity.
		 */
		@Override
		public double timeToDistance(double distance) {
			// The total distance is checked first, so the arrival event lands exactly at the end
			// of the profile rather than at an approximate root.
			if (Math.abs(distance - totalDistance) < EPSILON) {
				return totalDuration();
			}
			else if (distance <= middleDistance) {
				return firstSegment.getTimeToDistance(distance);
			}
			else if (distance < middleDistance + finalDistance) {
				return secondSegment.getTimeToDistance(distance - middleDistance) + firstDuration;
			}
			else {
				return Double.POSITIVE_INFINITY;
			}
		}

		private double firstEndTime() {
			return startTime + firstDuration;
		}

		private double secondEndTime() {
			return startTime + firstDuration + secondDuration;
		}

		private double square(double x) {
			return x * x;
		}

		/**
		 * Distance covered while the speed changes from v0 to v1 at constant rate a. For example,
		 * v0 = 4, v1 = 0 and a = -1 give deltaT = 4 s and 4 × (4 − 2) = 8.
		 */
		private double distanceOver(double v0, double v1, double a) {
			// An infinite rate changes the speed instantly, covering no distance.
			if (Double.isInfinite(a)) return 0;
			
			double deltaT = (v1 - v0) / a;
			
			// x = v0 t + a t^2/2
			return deltaT * (v0 + a * deltaT / 2);
		}		
	}

	private double currentTime() {
		double currentTime = time();
		return currentTime;
	}

	/**
	 * One-shot arrival event for an agent. It schedules itself on construction through the
	 * settings' event executor.
	 */
	private class TargetReachEvent extends EventExecutor.ScheduledEvent {
		private static final long serialVersionUID = 1L;
		@MireMexCustomSerialization
		private final transient T agent;

		TargetReachEvent(double timeDelta, T agent) {
			super();
			this.agent = agent;
			// timeDelta is a delay from the current time, not an absolute time.
			MoveShuttle_xjal.this.getSettings().getEventExecutor().scheduleIn(timeDelta, this);
		}

		/**
		 * Runs the arrival handling for the stored agent.
		 */
		@Override
		public void execute() {
			handleTargetReach(agent);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Point offsets for the icon's polyline, relative to its anchor.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX_xjal() {
		return new double[] {
			0, 4, 0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY_xjal() {
		return new double[] {
			0, 4, 8
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDZ_xjal() {
		return new double[] {
			0, 0, 0
		};
	}

	/**
	 * Point offsets for the icon's 18-point curve; the DZ array is all zero.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _curve_pointsDX_xjal() {
		return new double[] {
			0, 0, -1, 2, 5, 3, 7, 11, 10, 12, 14, 13, 14, 15, 17, 17, 4, 12.333333333333334
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _curve_pointsDY_xjal() {
		return new double[] {
			0, 0, -5, -5, -5, 4, 4, 4, -5, -5, -5, -2, -1, 0, -1, -1, -5.667, -0.3333333333333333
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _curve_pointsDZ_xjal() {
		return new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
		};
	}

	/**
	 * Adds no elements to the level.
	 */
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(
		);
	}

	/**
	 * Returns the inherited levels followed by this block's own level, as built in createLevels.
	 */
	@Override
	public com.miremex.engine.markup.Level[] getLevels() {
		return levels32;
	}

	/**
	 * Builds the icon shapes. They must exist before onBeforeInit groups three of them.
	 */
	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {
		rectangle = new com.miremex.engine.presentation.ShapeRectangle(SHAPE_DRAW_2D, true, 130, -115, 0, 0, null, ColorConstants.purple, 40, 30, 10, 1, LINE_STYLE_SOLID);
		iconOval3 = new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, 0, 0, 0, 0, null, ColorConstants.white, 4, 4, 10, 1, LINE_STYLE_SOLID);
		iconLine3 = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 24, -4, 0, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
		curve = new com.miremex.engine.presentation.ShapeCurve(true, 7, 1, ColorConstants.white, null, 18, true, _curve_pointsDX_xjal(), _curve_pointsDY_xjal(), false, 2, LINE_STYLE_SOLID);
	}

	/**
	 * Groups the oval, polyline and curve into the icon mnemonic at a fixed offset.
	 */
	@MireMexInternalCodegenAPI
	private void onBeforeInit() {
		iconMnemonic = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, true, 138, -100, 0, 0, new Object[] { iconOval3, iconLine3, curve });
	}

	@MireMexInternalCodegenAPI
	private void onInitDone() {

	}

	/**
	 * The level must be created before levels32 concatenates it with the inherited levels and
	 * before the shapes are built.
	 */
	private void createLevels() {
		level = new com.miremex.engine.markup.Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		levels32 = UtilitiesArray.<Level> concatenateArrays(super.getLevels(), new Level[] { level });
		onLevelsCreated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@Override
	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == this.in) return "in";
		if (port == this.out) return "out";
		return super.getNameOf(port);
	}

	/**
	 * Builds the delay and levels right away, so they exist before doCreate configures them.
	 */
	public MoveShuttle_xjal(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends MoveShuttle_xjal> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		onStructureReady();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	/**
	 * Shared by the constructor and instantiateBaseStructure_xjal, so each path creates a fresh
	 * delay and levels.
	 */
	@MireMexInternalCodegenAPI
	private void initStructure() {
		delay = instantiate_delay_xjal();
		createLevels();
		onStructureReady();
	}

	@MireMexInternalCodegenAPI
	private void onStructureReady() {

	}

	public MoveShuttle_xjal() {
	}

	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
	}

	/**
	 * Initializes presentation first, then configures and creates the embedded delay and wires the
	 * ports to it.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		resetPlainVariables();
		getTopBlock();
		java.util.Map customObject = (java.util.Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		onBeforeInit();
		addLevelElements();
		level.initialize();
		// The presentation is initialized with this block's single level.
		presentation.initialize_xjal(false, false, new Object[] { level });
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		resetPlainVariables();
		// The icon is drawn with the rectangle and the mnemonic group.
		icon.initialize_xjal((com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.MoveShuttle_xjal.icon", "modelElementDescriptors"), true, true, new Object[] { rectangle, iconMnemonic });
		icon.setIconOffsets(130, -110);
		// Delay settings must be filled before createAsEmbedded.
		configureDelay(delay, null);
		configureDelayHook(delay, null);
		delay.createAsEmbedded();
		// Port mapping sends arrivals into the delay and lets agents leave through the delay's
		// output.
		this.in.map((Port) delay.in);
		this.out.map((Port) delay.out);
		setupInitialConditions_xjal(com.miremex.libraries.material_handling.MoveShuttle_xjal.class);
		onInitDone();
	}

	/**
	 * The embedded delay is started after this block.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		delay.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		getTopBlock();
	}

	/**
	 * Despite its name, it only creates the shared motion listener.
	 */
	@MireMexInternalCodegenAPI
	private void getTopBlock() {
		motionListener = new ShuttleMotionListener();
	}

	/**
	 * Returns the owner when it is a Shuttle_xjal, otherwise null. The accessors below also return
	 * null when there is no such owner.
	 */
	public com.miremex.libraries.material_handling.Shuttle_xjal get_Shuttle_xjal() {
		Agent owner = getOwner();
		if (owner instanceof Shuttle_xjal) return (Shuttle_xjal)owner;
		return null;
	}

	/**
	 * Found through the owning shuttle's own lookup.
	 */
	public com.miremex.libraries.material_handling.OverheadBridge_xjal get_OverheadBridge_xjal() {
		Shuttle_xjal parent = get_Shuttle_xjal();
		if (parent == null) return null;
		com.miremex.libraries.material_handling.OverheadBridge_xjal ancestor = parent.get_OverheadBridge_xjal();
		if (ancestor != null) return ancestor;
		return null;
	}

	public com.miremex.libraries.material_handling.OverheadCraneMultiController_xjal get_OverheadCraneMultiController_xjal() {
		Shuttle_xjal parent = get_Shuttle_xjal();
		if (parent == null) return null;
		com.miremex.libraries.material_handling.OverheadCraneMultiController_xjal ancestor = parent.get_OverheadCraneMultiController_xjal();
		if (ancestor != null) return ancestor;
		return null;
	}

	public com.miremex.libraries.material_handling.MHLSettings get_MHLSettings() {
		Shuttle_xjal parent = get_Shuttle_xjal();
		if (parent == null) return null;
		com.miremex.libraries.material_handling.MHLSettings ancestor = parent.get_MHLSettings();
		if (ancestor != null) return ancestor;
		return null;
	}

	public com.miremex.libraries.material_handling.JibCraneController_xjal get_JibCraneController_xjal() {
		Shuttle_xjal parent = get_Shuttle_xjal();
		if (parent == null) return null;
		com.miremex.libraries.material_handling.JibCraneController_xjal ancestor = parent.get_JibCraneController_xjal();
		if (ancestor != null) return ancestor;
		return null;
	}

	/**
	 * Adds the embedded delay to the inherited list, creating a list when the parent returns null.
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		if (list == null) {
			list = new LinkedList<Object>();
		}
		list.add(delay);
		return list;
	}

	@Override
	public com.miremex.engine.AgentList<? extends MoveShuttle_xjal> getPopulation() {
		return (com.miremex.engine.AgentList<? extends MoveShuttle_xjal>)super.getPopulation();
	}

	@Override
	public java.util.List<? extends MoveShuttle_xjal> agentsInRange(double r) {
		return (java.util.List<? extends MoveShuttle_xjal>)super.agentsInRange(r);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType) {
		return false;
	}

	/**
	 * Ports and the embedded delay are destroyed before the base class.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		in.onDestroy();
		out.onDestroy();
		delay.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		delay.doFinish();
	}

	/**
	 * Distance tolerance in metres, used when matching distances to movement and profile ends.
	 */
	static final double EPSILON = 0.0001;
}
