package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.navigation_mesh.NavMeshFunnelAlgorithm;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.ExtResourceUnit;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.ResourceTaskType;
import com.miremex.libraries.processmodeling.ResourceType;
import com.miremex.libraries.processmodeling.ResourceUnitExtension;
import com.miremex.libraries.processmodeling.ResourceUnitTask;
import com.miremex.libraries.processmodeling.ResourceUsageState;

import java.io.Serializable;
import java.util.Arrays;

public class TransporterExtension extends ExtEntityDelegate<ExtEntity> implements ITransporter, ExtResourceUnit, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs extension from provided agent.
	 *
	 * @param agent the agent.
	 */
	TransporterExtension(Agent agent) {
		super(agent);
		AgentCommands.of(agent);
		AgentBinding.of(agent);
		// Starts the first IDLE interval at creation time.
		markStateStart();
	}

	/**
	 * Marks current time as start of the current state.
	 */
	void markStateStart() {
		stateStartTime = getAgent().time();
	}

	/* Transporter related fields */

	// Fleet that contains this transporter.
	@MireMexCustomSerialization
	private transient TransporterFleet fleet;

	// Reserved home location slot.
	@MireMexCustomSerialization
	private transient LocationSlot reservation;

	// Current transporter state.
	private TransporterState state = TransporterState.IDLE;

	// Idle state time in all periods of time when state was cancelled.
	private double idleTime = 0;

	// Going home state time in all periods of time when state was cancelled.
	private double goingHomeTime = 0;

	// Going to agent state time in all periods of time when state was cancelled.
	private double goingToAgentTime = 0;

	// Processing state time in all periods of time when state was cancelled.
	private double processingTime = 0;

	// Delivering state time in all periods of time when state was cancelled.
	private double deliveringTime = 0;

	// Moving idle state time in all periods of time when state was cancelled.
	private double movingIdleTime = 0;

	// Maintenance state time in all periods of time when state was cancelled.
	private double maintenanceTime = 0;

	// Failed state time in all periods of time when state was cancelled.
	private double failedTime = 0;

	// Custom downtime state time in all periods of time when state was cancelled.
	private double customDowntimeTime = 0;

	// Stores time() of current state start.
	private double stateStartTime = 0;

	// Serviced entity position in local coordinates of the transporter.
	private Position cargoPosition;

	// Gets lift which is agent riding, or null if agent is not riding.
	private Lift lift;

	/* Agent related fields */

	// Navigation type used by this transporter.
	private TransporterNavigationType navigationType;

	// Whether this transporter recognizes all transporters.
	private boolean recognizeAllFlag;

	// If true, transporter ignores collisions.
	private boolean collisionsIgnored;

	// Event used to ignore collisions for given period of time.
	private DynamicEvent ignoreCollisionsEvent;

	// Specifies whether this transporter must be released during fleet's "releaseAll" method.
	private boolean releaseAllEnabled = true;

	// If true transporter is not allowed to start movement
	private boolean movementLocked = false;

	// Cached maximum on curved segment in m/s
	private double maxSpeedOnCurvedSegment = Double.POSITIVE_INFINITY;

	/**
	 * If transporter is forced by the model to stay on its place, this flag will be true.
	 *
	 * @return true if transporter movement is locked
	 */
	boolean isMovementLocked() {
		return movementLocked;
	}

	// See isMovementLocked()
	void setMovementLocked(boolean movementLocked) {
		this.movementLocked = movementLocked;
	}

	void setReleaseAllEnabled(boolean releaseAllEnabled) {
		this.releaseAllEnabled = releaseAllEnabled;
	}

	boolean isReleaseAllEnabled() {
		return releaseAllEnabled;
	}

	// Sets network only if it differs from the current one.
	@Override
	public void setNetwork(INetwork network) {
		// Calls with the same network are dropped before reaching super.
		if (getNetwork() != network) {
			super.setNetwork(network);
		}
	}

	// Sets network node only if it differs from the current one.
	@Override
	public void setNetworkNode(INode node) {
		// Calls with the same node are dropped before reaching super.
		if (getNetworkNode() != node) {
			super.setNetworkNode(node);
		}
	}

	@Override
	public double distanceTo(Agent target) {
		if	(fleet != null) {
			// With a fleet, distance is measured along a route on the target's level instead of in
			// a straight line.
			return distanceTo(target.getLevel(), target.getX(), target.getY());
		}
		return super.distanceTo(target);
	}

	@Override
	public double distanceTo(Agent target, LengthUnits units) {
		if	(fleet != null) {
			return distanceTo(target.getLevel(), target.getX(), target.getY(), units);
		}
		return super.distanceTo(target, units);
	}

	@Override
	public double distanceTo(Point point) {
		if	(fleet != null) {
			return distanceTo(point.getX(), point.getY());
		}
		return super.distanceTo(point);
	}

	@Override
	public double distanceTo(Point point, LengthUnits units) {
		if	(fleet != null) {
			return distanceTo(point.getX(), point.getY(), units);
		}
		return super.distanceTo(point, units);
	}

	@Override
	public double distanceTo(double x, double y) {
		// The route length is taken in meters, then converted to pixels. An unreachable target
		// stays positive infinity instead of being scaled.
		if	(fleet != null) {
			double distance = distanceTo(x, y, AgentConstants.METER);
			return Double.isInfinite(distance) ? Double.POSITIVE_INFINITY : getSpace().toPixels(distance, AgentConstants.METER);
		}
		return super.distanceTo(x, y);
	}

	@Override
	public double distanceTo(double x, double y, LengthUnits units) {
		// Always goes through the level-aware overload, which falls back to the plain distance
		// itself when there is no fleet.
		return distanceTo(getLevel(), x, y, units);
	}

	public double distanceTo(Level level, double x, double y) {
		double distance = distanceTo(level, x, y, AgentConstants.METER);
		// Same meters-to-pixels step as above, with infinity kept for unreachable points.
		return Double.isInfinite(distance) ? Double.POSITIVE_INFINITY : getSpace().toPixels(distance, AgentConstants.METER);
	}

	public double distanceTo(Level level, double x, double y, LengthUnits units) {
		if	(fleet != null) {
			RouteData routeData = null;
			switch (navigationType) {
				case FREE_SPACE_NAVIGATION:
					// The origin is the current 3D position; a null level means the current level.
					ILocation origin = new LocationXYZ(getLevel(), getAgent().getXYZ());
					level = level == null ? getLevel() : level;
					ILocation destination = new LocationXYZ(level, new Point(x, y));

					routeData = fleet.getSettings().findRouteData(getAgent(), origin, destination);
					if (routeData != null) {
						// The nav-mesh route is pulled taut while keeping the agent's clearance
						// radius, and its length is recomputed so the distance matches the
						// shortened path.
						new NavMeshFunnelAlgorithm().stringPull(routeData, ConveyUtils.getClearanceRadius(getAgent(), AgentConstants.METER), true);
						routeData.recalculateDistance();
					}
					break;
				case PATH_GUIDED_NAVIGATION:
					ILocation currentLocation = getCurrentLocation();
					LocationXYZ destinationPoint = new LocationXYZ(level, new Point(x, y));
					// The point is snapped onto the network so the path-guided router gets a
					// location on its paths.
					ILocation destinationLocation = MarkupUtils.snapToNetwork((Network) getNetwork(), destinationPoint);

					Route route = fleet.getSettings().getTransporterControl().findRoute(getAgent(), currentLocation, destinationLocation);
					if (route != null) {
						routeData = route.getData();
					}
					break;
			}

			// If route was found, we return its distance.
			// Otherwise, we return Inf to notify about unreachable position
			return routeData == null ? Double.POSITIVE_INFINITY : routeData.distance(units);
		}
		return super.distanceTo(x, y, units);
	}

	/**
	 * Gets the entity extension class
	 *
	 * @return the ExtEntity class
	 */
	public Class<ExtEntity> extClass() {
		return ExtEntity.class;
	}

	// -------------------- PROPERTIES --------------------------------------------

	/**
	 * Returns minimal turn radius of this transporter.
	 * When transporter is not added to Fleet or does not use free space navigation, returns 0.
	 *
	 * @param units units to be returned
	 * @return minimal turn radius
	 */
	double getMinTurnRadius(LengthUnits units) {
		if	(fleet == null) {
			return 0;
		}
		// Only free-space navigation has a turn radius; path-guided navigation reports 0.
		return fleet.navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION
				? fleet.turnRadius(units)
				: 0;
	}

	/**
	 * Returns minimal distance to any obstacle this transporter must keep.
	 * When transporter is not added to Fleet, returns 0.
	 *
	 * @param units units to be returned
	 * @return minimal distance to any obstacle
	 */
	double getMinDistanceToObstacle(LengthUnits units) {
		return fleet == null
				? 0
				: fleet.minDistanceToObstacle(units);
	}

	/**
	 * Returns maximal speed near any obstacle this transporter can go.
	 * When transporter is not added to Fleet, returns 0.
	 *
	 * @param units units to be returned
	 * @return maximal speed near any obstacle
	 */
	double getMaxSpeedNearObstacle(SpeedUnits units) {
		return fleet == null
				? 0
				: fleet.isSpeedLimitedNearObstacle ? fleet.maxSpeedNearObstacle(units) : Double.POSITIVE_INFINITY;
	}

	/**
	 * Returns currently used navigation type of the transporter.
	 *
	 * @return navigation type of the transporter
	 */
	public TransporterNavigationType getNavigationType() {
		return navigationType;
	}

	/**
	 * Sets navigation type which will be used this transporter.
	 *
	 * @param navigationType navigation type of the transporter
	 */
	void setNavigationType(TransporterNavigationType navigationType) {
		this.navigationType = navigationType;
	}

	/**
	 * Sets whether this transporter recognizes all transporters.
	 *
	 * @param recognizeAll if transporter recognizes all
	 */
	public void setRecognizeAllTransporters(boolean recognizeAll) {
		this.recognizeAllFlag = recognizeAll;
	}

	/**
	 * Checks if transporter recognizes all transporters.
	 * @see #setRecognizeAllTransporters(boolean)
	 *
	 * @return true, if all transporters are being recognized
	 */
	public boolean isRecognizeAllTransporters() {
		return recognizeAllFlag;
	}

	// -- Home --

	public double getHomeX() {
		if (fleet == null) {
			return getAgent().ext(ResourceUnitExtension.class).getHomeX();
		}
		// In a fleet the home is the reserved slot, so a reservation must exist here.
		return reservation.getLocation().getPoint().x;
	}

	public double getHomeY() {
		if (fleet == null) {
			return getAgent().ext(ResourceUnitExtension.class).getHomeY();
		}
		return reservation.getLocation().getPoint().y;
	}

	public double getHomeZ() {
		if (fleet == null) {
			return getAgent().ext(ResourceUnitExtension.class).getHomeZ();
		}
		return reservation.getLocation().getPoint().z;
	}

	public INode getHomeLocation() {
		if (fleet == null) {
			return getAgent().ext(ResourceUnitExtension.class).getHomeLocation();
		}
		return (INode) reservation.getLocation().getNode();
	}

	public double getHomeRotation() {
		if (fleet == null) {
			return getAgent().ext(ResourceUnitExtension.class).getHomeRotation();
		}
		// Only attractor slots carry a rotation; any other home reports 0.
		if (reservation.getLocation().getType() == LocationType.LOCATION_ATTRACTOR){
			return ((LocationAttractor) reservation.getLocation()).getAttractor().getPosition(null).getRotation();
		}
		return 0;
	}

	public void setHomeLocation(INode location) {
		// Outside a fleet the home belongs to the plain resource unit.
		if (fleet == null) {
			getAgent().ext(ResourceUnitExtension.class).setHomeLocation(location);
			return;
		}

		// Setting the current home again returns early without touching any slot.
		if (getHomeLocation() == location) {
			return;
		}

		if (location instanceof Node) {
			// check if location is in fleet home nodes
			if (!Arrays.stream(fleet.homeNodes).anyMatch(n -> n == location)) {
				throw error("The home location you set is not on the list of home locations for this fleet.");
			}

			// A free slot on the node is looked up with the fleet's slot key; null means every
			// slot there is taken.
			LocationSlot reservation = fleet.getSettings().getHomeLocations().findFree((Node) location, getFleet().currentCapacity());
			if (reservation == null) {
				throw error("Node '%s' already reserved by another agent", location.getName());
			}

			if (this.reservation != null) {
				// The old slot is freed before the new one is assigned; setReservation rejects a
				// new slot while another is still held.
				this.reservation.release();
			}
			setHomeLocation(reservation);

			// If transporter is currently going home, we force it to recalculate the route.
			if (getState() == TransporterState.GOING_HOME) {
				// A transporter already heading home is re-sent to the new slot.
				sendTo(reservation.getLocation());
			}
		} else {
			throw error("Unsupported home location type");
		}
	}

	/**
	 * The transporter leaves its home slot, if it holds one, and takes the given slot (null: none).
	 */
	void setHomeLocation(LocationSlot slot) {
		if (reservation != null) {
			reservation.release();
		}
		reservation = null;
		if (slot != null) {
			slot.reserve(getAgent());
			reservation = slot;
		}
	}

	public void setHomePosition(double x, double y) {
		if (fleet == null) {
			getAgent().ext(ResourceUnitExtension.class).setHomePosition(x, y);
			return;
		}

		// In a fleet, homes are fleet slots only and are set through setHomeLocation.
		throw new UnsupportedOperationException();
	}

	public void setHomePosition(double x, double y, double z) {
		if (fleet == null) {
			getAgent().ext(ResourceUnitExtension.class).setHomePosition(x, y, z);
			return;
		}
		throw new UnsupportedOperationException();
	}

	// -- Transporter-specific --

	public boolean isEligibleForDefaultReleaseAll() {
		if (fleet == null) {
			// Only transporters outside a fleet take part in the default release-all.
			return true;
		}
		return false;
	}

	public boolean isAttached() {
		return false;
	}

	public void setAttached(boolean attached) {
		throw new UnsupportedOperationException();
	}

	// -- Generic --

	public boolean isReserved() {
		return getAgent().ext(ResourceUnitExtension.class).isReserved();
	}

	public Agent getReservedBy() {
		return getAgent().ext(ResourceUnitExtension.class).getReservedBy();
	}

	public Agent getServicedEntity() {
		return getAgent().ext(ResourceUnitExtension.class).getServicedEntity();
	}
	// -----------------------------------------------

	// -------------------- STATISTICS --------------------------------------------

	public ResourceType getResourceType() {
		return getAgent().ext(ResourceUnitExtension.class).getResourceType();
	}

	public ResourceUnitTask currentTask() {
		return getAgent().ext(ResourceUnitExtension.class).currentTask();
	}

	public ResourceTaskType currentTaskType() {
		return getAgent().ext(ResourceUnitExtension.class).currentTaskType();
	}

	public void addTask(ResourceUnitTask task) {
		getAgent().ext(ResourceUnitExtension.class).addTask(task);
	}

	public void removeTask(ResourceUnitTask task) {
		getAgent().ext(ResourceUnitExtension.class).removeTask(task);
	}

	public double getUtilization() {
		return getAgent().ext(ResourceUnitExtension.class).getUtilization();
	}

	public double mttr() {
		return getAgent().ext(ResourceUnitExtension.class).mttr();
	}

	public double mttr(Downtime type) {
		return getAgent().ext(ResourceUnitExtension.class).mttr(type);
	}

	public double mttr(TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).mttr(timeUnits);
	}

	public double mttr(Downtime type, TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).mttr(type, timeUnits);
	}

	public double mtbf() {
		return getAgent().ext(ResourceUnitExtension.class).mtbf();
	}

	public double mtbf(Downtime type) {
		return getAgent().ext(ResourceUnitExtension.class).mtbf(type);
	}

	public double mtbf(TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).mtbf(timeUnits);
	}

	public double mtbf(Downtime type, TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).mtbf(type, timeUnits);
	}

	public void resetStats() {
		getAgent().ext(ResourceUnitExtension.class).resetStats();
		idleTime = 0;
		goingHomeTime = 0;
		goingToAgentTime = 0;
		deliveringTime = 0;
		processingTime = 0;
		movingIdleTime = 0;
		maintenanceTime = 0;
		failedTime = 0;
		customDowntimeTime = 0;
		// The current state's elapsed time restarts from now, so its open interval is dropped as
		// well.
		stateStartTime = getAgent().time();

		resetDistanceTravelled();
	}

	public double timeInState(ResourceUsageState state) {
		return getAgent().ext(ResourceUnitExtension.class).timeInState(state);
	}

	public double timeInState(ResourceUsageState state, TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).timeInState(state, timeUnits);
	}

	public boolean isBusy() {
		return getAgent().ext(ResourceUnitExtension.class).isBusy();
	}

	public boolean isIdle() {
		return getAgent().ext(ResourceUnitExtension.class).isIdle();
	}

	public ResourcePool resourcePool() {
		return getAgent().ext(ResourceUnitExtension.class).resourcePool();
	}

	@Override
	@MireMexInternalAPI
	public double totalDowntime() {
		return getAgent().ext(ResourceUnitExtension.class).totalDowntime();
	}

	@Override
	@MireMexInternalAPI
	public double totalRepairTime() {
		return getAgent().ext(ResourceUnitExtension.class).totalRepairTime();
	}

	@Override
	@MireMexInternalAPI
	public double totalMaintenanceTime() {
		return getAgent().ext(ResourceUnitExtension.class).totalMaintenanceTime();
	}

	@Override
	@MireMexInternalAPI
	public double totalBreaksTime() {
		return getAgent().ext(ResourceUnitExtension.class).totalBreaksTime();
	}

	@Override
	@MireMexInternalAPI
	public double totalCustomTasksTime() {
		return getAgent().ext(ResourceUnitExtension.class).totalCustomTasksTime();
	}

	@Override
	@MireMexInternalAPI
	public double totalDowntime(TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).totalDowntime(timeUnits);
	}

	@Override
	@MireMexInternalAPI
	public double totalRepairTime(TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).totalRepairTime(timeUnits);
	}

	@Override
	@MireMexInternalAPI
	public double totalMaintenanceTime(TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).totalMaintenanceTime(timeUnits);
	}

	@Override
	@MireMexInternalAPI
	public double totalBreaksTime(TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).totalBreaksTime(timeUnits);
	}

	@Override
	@MireMexInternalAPI
	public double totalCustomTasksTime(TimeUnits timeUnits) {
		return getAgent().ext(ResourceUnitExtension.class).totalCustomTasksTime(timeUnits);
	}

	// -----------------------------------------------



	// -------------------- COMMANDS --------------------------------------------

	@Override
	public double getMaximumSpeed(SpeedUnits units) {
		return AgentBinding.of(getAgent()).getMaximumSpeed(units);
	}

	@Override
	public void setMaximumSpeed(double speed, SpeedUnits units) {
		AgentBinding.of(getAgent()).setMaximumSpeed(speed, units);
	}

	@Override
	public double getMaximumSpeedOnCurvedSegment(SpeedUnits units) {
		// Stored in m/s; infinity means no limit and is returned without conversion.
		if (Double.isFinite(maxSpeedOnCurvedSegment)) {
			return AgentConstants.MPS.convertTo(maxSpeedOnCurvedSegment, units);
		} else {
			return Double.POSITIVE_INFINITY;
		}
	}

	@Override
	public void setMaximumSpeedOnCurvedSegment(double speed, SpeedUnits units) {
		// Any non-finite input, NaN included, is stored as infinity, that is, no limit.
		if (Double.isFinite(speed)) {
			maxSpeedOnCurvedSegment = units.convertTo(speed, AgentConstants.MPS);
		} else {
			maxSpeedOnCurvedSegment = Double.POSITIVE_INFINITY;
		}
	}

	@Override
	public double getAcceleration(AccelerationUnits units) {
		return AgentBinding.of(getAgent()).getAcceleration(units);
	}

	@Override
	public void setAcceleration(double acceleration, AccelerationUnits units) {
		AgentBinding.of(getAgent()).setAcceleration(acceleration, units);
	}

	@Override
	public double getDeceleration(AccelerationUnits units) {
		return AgentBinding.of(getAgent()).getDeceleration(units);
	}

	@Override
	public void setDeceleration(double deceleration, AccelerationUnits units) {
		AgentBinding.of(getAgent()).setDeceleration(deceleration, units);
	}

	@Override
	public void ignoreCollisions(boolean ignoreCollisions) {
		// Repeated calls with the same value do nothing, so the transporter is never added to or
		// removed from the level list twice.
		if (collisionsIgnored == ignoreCollisions) {
			return;
		}

		collisionsIgnored = ignoreCollisions;
		if (ignoreCollisions) {
			// Requires a fleet. Ignoring collisions takes this transporter out of its level's
			// transporter list, and restoring puts it back.
			fleet.getSettings().getLevelTransporters(getLevel()).remove(getAgent());
		} else {
			fleet.getSettings().getLevelTransporters(getLevel()).add(getAgent());
		}
	}

	@Override
	public void ignoreCollisionsFor(double time, TimeUnits timeUnits) {
		if (ignoreCollisionsEvent != null) {
			ignoreCollisionsEvent.reset();
		}
		// The event clears its own field before restoring collisions, so onDestroy will not reset
		// an event that has already fired.
		ignoreCollisionsEvent = new DynamicEvent(getAgent(), time, timeUnits) {
			@Override
			public void execute() {
				ignoreCollisionsEvent = null;
				ignoreCollisions(false);
				super.execute();
			}
		};
		// Collisions are ignored at once; the event undoes this after the given time.
		ignoreCollisions(true);
	}

	boolean isCollisionsIgnored() {
		return collisionsIgnored;
	}

	// -----------------------------------------------

	// -------------------- BEHAVIOR --------------------------------------------

	/**
	 * Returns current transporter state.
	 *
	 * @return current transporter state
	 */
	@Override
	public TransporterState getState() {
		return state;
	}

	/**
	 * Sets transporter state.
	 *
	 * @param newState new transporter state
	 */
	void setState(TransporterState newState) {
		// A repeated state is ignored, so the timer, cargo placement and fleet callbacks only run
		// on a real change.
		if (state == newState) {
			return;
		}

		// Place serviced entity at cargo position when it leaves delivering state
		if (state == TransporterState.DELIVERING && newState != TransporterState.GOING_TO_AGENT) {
			// Leaving DELIVERING snaps the carried entity to the cargo spot one last time, except
			// when the next state is GOING_TO_AGENT.
			placeServicedEntity();
		}

		// Measure time in previous state
		switch (state) {
			case IDLE:
				// timeInState still sees the old state here, so it returns the stored total plus
				// the time since stateStartTime. For example, 5 stored and a state begun at 10
				// give 9 at time 14. This must run before state and stateStartTime change, or the
				// last interval would be lost.
				idleTime = timeInState(state);
				break;
			case GOING_HOME:
				goingHomeTime = timeInState(state);
				break;
			case GOING_TO_AGENT:
				goingToAgentTime = timeInState(state);
				break;
			case PROCESSING:
				processingTime = timeInState(state);
				break;
			case DELIVERING:
				deliveringTime = timeInState(state);
				break;
			case MOVING_IDLE:
				movingIdleTime = timeInState(state);
				break;
			case MAINTENANCE:
				maintenanceTime = timeInState(state);
				break;
			case FAILED:
				failedTime = timeInState(state);
				break;
			case CUSTOM_DOWNTIME:
				customDowntimeTime = timeInState(state);
				break;
		}

		// Change state and reset timer
		state = newState;
		// From here the new state's interval is counted from now.
		stateStartTime = getAgent().time();

		// Place serviced agent into ours cargo position
		if (state == TransporterState.DELIVERING) {
			// Entering DELIVERING places the entity at once, so it starts out on the cargo spot.
			placeServicedEntity();
		}

		if (getFleet() != null) {
			// The movement data hears of the change before the fleet does. Transporters outside a
			// fleet skip both callbacks.
			MovementData movementData = AgentBinding.of(getAgent()).getMovementData();
			if (movementData instanceof ITransporterMovementData) {
				((ITransporterMovementData) movementData).onTransporterStateChanged();
			}
			getFleet().onTransporterStateChanged(getAgent(), newState);
		}
	}

	/**
	 * Returns accumulated transporter time in state.
	 *
	 * @param state state to be measured
	 * @return transporter time in state
	 */
	@Override
	public double timeInState(TransporterState state, TimeUnits timeUnits) {
		// Converts the model-time total into the given units.
		return getAgent().toTimeUnits(timeInState(state), timeUnits);
	}

	/**
	 * Returns accumulated transporter time in state.
	 *
	 * @param state state to be measured
	 * @return transporter time in state
	 */
	@Override
	public double timeInState(TransporterState state) {
		double stateTime = 0;
		switch (state) {
			case IDLE:
				stateTime = idleTime;
				break;
			case GOING_HOME:
				stateTime = goingHomeTime;
				break;
			case GOING_TO_AGENT:
				stateTime = goingToAgentTime;
				break;
			case PROCESSING:
				stateTime = processingTime;
				break;
			case DELIVERING:
				stateTime = deliveringTime;
				break;
			case MOVING_IDLE:
				stateTime = movingIdleTime;
				break;
			case MAINTENANCE:
				stateTime = maintenanceTime;
				break;
			case FAILED:
				stateTime = failedTime;
				break;
			case CUSTOM_DOWNTIME:
				stateTime = customDowntimeTime;
				break;
		}
		// The open interval of the current state is added to its stored total, so the result is
		// current without waiting for a state change.
		if (this.state == state) {
			stateTime += getAgent().time() - this.stateStartTime;
		}
		return stateTime;
	}
	// -----------------------------------------------

	// -------------------- POSITION --------------------------------------------

	/**
	 * Returns total distance traveled by this transporter.
	 *
	 * @param units units to be returned
	 * @return distance travelled
	 */
	@Override
	public double getDistanceTravelled(LengthUnits units) {
		return AgentBinding.of(getAgent()).getDistanceTravelled(units);
	}

	/**
	 * Resets transporter odometer.
	 */
	@Override
	public void resetDistanceTravelled() {
		AgentBinding.of(getAgent()).resetDistanceTravelled();
	}
	// -----------------------------------------------



	// -------------------- GETTING/SETTING INTERNALS --------------------------------------------

	Lift getLift() {
		return lift;
	}

	void setLift(Lift lift) {
		this.lift = lift;
	}

	LocationSlot getReservation() {
		return reservation;
	}

	void setReservation(LocationSlot slot) {
		// Only null may replace a held slot; assigning a second slot while one is held throws.
		if (slot != null && reservation != null) {
			throw new RuntimeException();
		}
		reservation = slot;
	}

	@Override
	public TransporterFleet getFleet() {
		return fleet;
	}

	void setFleet(TransporterFleet fleet) {
		// A transporter joins a fleet once, and a second call throws. onDestroy clears the field.
		if (this.fleet != null) {
			throw new RuntimeException();
		}
		this.fleet = fleet;
	}

	TransporterControl getControl() {
		return getFleet().getSettings().getTransporterControl();
	}

	// -----------------------------------------------



	// -------------------- POSTION --------------------------------------------

	@Override
	public ILocation getCurrentLocation() {
		return ILocation.convert(AgentBinding.of(getAgent()).getLocation());
	}

	@Override
	public Position getCargoPosition() {
		// Without a set cargo position the cargo sits at the transporter's local origin, raised by
		// its height in meters.
		if (cargoPosition == null) {
			return new Position(0, 0, getHeight(AgentConstants.METER));
		} else {
			// The stored object itself is returned, so later setCargoPosition calls change what
			// callers hold.
			return cargoPosition;
		}
	}

	@Override
	public void setCargoPosition(double x, double y, double z, LengthUnits units) {
		setCargoPosition(x, y, z, units, 0, 0);
	}

	@Override
	public void setCargoPosition(double x, double y, double z, LengthUnits units, double rotation, double verticalRotation) {
		if (cargoPosition == null) {
			cargoPosition = new Position();
		}
		// Coordinates are stored in meters; the rotations are stored as given.
		cargoPosition.setPosition(
				units.convertTo(x, AgentConstants.METER),
				units.convertTo(y, AgentConstants.METER),
				units.convertTo(z, AgentConstants.METER),
				rotation,
				verticalRotation);
	}

	@Override
	public void resetCargoPosition() {
		cargoPosition = null;
	}

	Position getAbsoluteCargoPosition() {
		Position transporterPosition = getAgent().getPosition();
		Scale scale = getSpace().getScale();

		// In absence of cargo position, we need to move cargo up by transporter height
		if (cargoPosition == null) {
			// The height is in meters and is scaled to pixels before being added to z.
			transporterPosition.z += scale.toPixels(getHeight(AgentConstants.METER), AgentConstants.METER);
			return transporterPosition;
		}

		Position absoluteCargoPosition = new Position();
		// Local offsets are stored in meters and scaled to pixels, then rotated by the
		// transporter's heading and tilt and moved to its position.
		absoluteCargoPosition.x = scale.toPixels(cargoPosition.x, AgentConstants.METER);
		absoluteCargoPosition.y = scale.toPixels(cargoPosition.y, AgentConstants.METER);
		absoluteCargoPosition.z = scale.toPixels(cargoPosition.z, AgentConstants.METER);
		ConveyUtils.rotateAndTranslate(absoluteCargoPosition, transporterPosition.rotation, transporterPosition.verticalRotation, transporterPosition);
		// Cargo rotations are relative to the transporter, so the two are summed.
		absoluteCargoPosition.rotation = cargoPosition.rotation + transporterPosition.rotation;
		absoluteCargoPosition.verticalRotation = cargoPosition.verticalRotation + transporterPosition.verticalRotation;
		return absoluteCargoPosition;
	}

	private void placeServicedEntity() {
		placeAgentAtCargo(getServicedEntity());
	}

	void placeAgentAtCargo(Agent agent) {
		Position pos = getAbsoluteCargoPosition();
		// A missing entity leaves nothing to place.
		if (agent == null) {
			return;
		}
		// An entity that does not turn itself keeps its own rotation instead of the cargo's.
		if (!agent.isAutomaticHorizontalRotation()) {
			pos.rotation = agent.getRotation();
		}
		if (!agent.isAutomaticVerticalRotation()) {
			pos.verticalRotation = agent.getVerticalRotation();
		}
		agent.setPosition(pos);
	}
	// -----------------------------------------------
	
	// -------------------- ROUTING --------------------------------------------

	// --------------------------------------------------------
	// Sending transporters
	// --------------------------------------------------------

	/**
	 * Tells the transporter to go to an arbitrary point of the current level.
	 *
	 * @param x X coordinate of destination
	 * @param y Y coordinate of destination
	 * @param z Z coordinate of destination
	 */
	@Override
	public void recalculateRoute(double x, double y, double z) {
		recalculateRoute(getLevel(), x, y, z);
	}

	/**
	 * Tells the transporter to go to an arbitrary point of specified level.
	 *
	 * @param level level to which transporter should go
	 * @param x X coordinate of destination
	 * @param y Y coordinate of destination
	 * @param z Z coordinate of destination
	 */
	@Override
	public void recalculateRoute(Level level, double x, double y, double z) {
		sendTo(new LocationXYZ(level, new Point(x, y, z)));
	}

	/**
	 * Tells the transporter to go to specified node of the network.
	 *
	 * @param node node to which transporter should go
	 */
	@Override
	public void recalculateRoute(Node node) {
		sendTo(new LocationNode(node));
	}

	/**
	 * Tells the transporter to go to specified attractor.
	 *
	 * @param attractor attractor to which transporter should go
	 */
	@Override
	public void recalculateRoute(Attractor attractor) {
		sendTo(new LocationAttractor(attractor));
	}

	/**
	 * Tells the transporter to go to specified path at specified offset.
	 *
	 * @param path        path to which transporter should go
	 * @param pathOffset  offset on which transporter should go, in path coordinates
	 * @param offsetUnits units which our pathOffset specified in
	 */
	@Override
	public void recalculateRoute(Path path, double pathOffset, LengthUnits offsetUnits) {
		// Path offsets are passed on in meters whatever units were given.
		sendTo(new LocationPathOffset(path, offsetUnits.convertTo(pathOffset, AgentConstants.METER), null));
	}

	/**
	 * Tells the transporter to go to specified conveyor at specified offset.
	 *
	 * @param conveyor    conveyor to which transporter should go
	 * @param offset      offset on which transporter should go, in conveyor's coordinates
	 * @param offsetUnits units which our conveyterOffset specified in
	 */
	@Override
	public void recalculateRoute(ConveyorPath conveyor, double offset, LengthUnits offsetUnits) {
		// Conveyor offsets are likewise converted to meters.
		sendTo(new LocationConveyorOffset(conveyor, offsetUnits.convertTo(offset, AgentConstants.METER)));
	}

	/**
	 * Tells the transporter to go to specified conveyor at specified offset.
	 *
	 * @param position position on conveyor to which transporter should go
	 */
	@Override
	public void recalculateRoute(PositionOnConveyor position) {
		recalculateRoute(position.getConveyor(), position.getOffset(AgentConstants.METER), AgentConstants.METER);
	}

	/**
	 * Tells the transporter to go to specified loading/unloading station.
	 *
	 * @param loadingUnloadingStation station to which transporter should go
	 */
	@Override
	public void recalculateRoute(ConveyorStation loadingUnloadingStation) {
		// The target offset is half the station length before the station's reported offset. For
		// example, offset 10 m and length 4 m give 8 m.
		recalculateRoute(
				loadingUnloadingStation.getConveyor(),
				loadingUnloadingStation.getOffset(AgentConstants.METER) - loadingUnloadingStation.getLength(AgentConstants.METER) * 0.5,
				AgentConstants.METER);
	}

	// Internal method which sends transporter to the given location
	private void sendTo(ILocation location) {
		// If route recalculation called in an improper state, we issue a warning.
		// IDLE and PROCESSING states are allowed only if the fleet is blocked.
		if ((state == TransporterState.IDLE
				|| state == TransporterState.PROCESSING)
				&& !isFleetBlocked()) {
			MHLLogger.warning(getAgent().getClass(), getAgent(),
					Messages.WarningMessage.ROUTE_CANT_RECALCULATED_BECAUSE_TRANSPORTER_NOT_MOVING.getText());
			return;
		}

		// Without a command of the matching type, or with any other navigation type, the call
		// silently does nothing.
		if (navigationType == TransporterNavigationType.PATH_GUIDED_NAVIGATION) {
			LineGuidedCommand command = (LineGuidedCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO);
			if (command != null) {

				// If location is not network location, we make it such
				if (getNetwork() != null) {
					// Snapping is skipped when there is no network, and the location then goes to
					// the command unchanged.
					location = MarkupUtils.snapToNetwork((Network) getNetwork(), location);
				}
				command.sendTo(location);
			}
		} else if (navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
			FreeSpaceCommand command = (FreeSpaceCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
			if (command != null) {
				command.sendTo(location);
			}
		}
	}

	// --------------------------------------------------------
	// Modification of routes of the  moving transporters
	// --------------------------------------------------------

	/**
	 * Forces transporter to recalculate route to current destination.
	 * When navigation mesh data used, recalculated route may differ from
	 * original route.
	 */
	@Override
	public void recalculateRoute() {
		// If route recalculation called in an improper state, we issue a warning.
		// IDLE and PROCESSING states are allowed only if the fleet is blocked.
		if ((state == TransporterState.IDLE
				|| state == TransporterState.PROCESSING)
				&& !isFleetBlocked()) {
			MHLLogger.warning(getAgent().getClass(), getAgent(),
					Messages.WarningMessage.ROUTE_CANT_RECALCULATED_BECAUSE_TRANSPORTER_NOT_MOVING.getText());
			return;
		}

		if (navigationType == TransporterNavigationType.PATH_GUIDED_NAVIGATION) {
			LineGuidedCommand command = (LineGuidedCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO);
			if (command != null) {
				command.recalculateRoute();
			}
		} else if (navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
			FreeSpaceCommand command = (FreeSpaceCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
			if (command != null) {
				command.recalculateRoute();
			}
		}
	}

	/**
	 * Cancels current movement and restores route from beginning.
	 */
	void restartRoute() {

		// If route recalculation called in an improper state, we issue a warning.
		// IDLE and PROCESSING states are allowed only if the fleet is blocked.
		if ((state == TransporterState.IDLE
				|| state == TransporterState.PROCESSING)
				&& !isFleetBlocked()) {
			MHLLogger.warning(getAgent().getClass(), getAgent(),
					Messages.WarningMessage.ROUTE_CANT_RECALCULATED_BECAUSE_TRANSPORTER_NOT_MOVING.getText());
			return;
		}

		if (navigationType == TransporterNavigationType.PATH_GUIDED_NAVIGATION) {
			LineGuidedCommand command = (LineGuidedCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO);
			if (command != null) {
				// Re-sends to the same destination, so the route is rebuilt from the current
				// position.
				command.sendTo(command.getRoute().getDestination());
			}
		} else if (navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
			FreeSpaceCommand command = (FreeSpaceCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
			if (command != null) {
				command.sendTo(command.getRoute().getDestination());
			}
		}
	}

	/**
	 * Gets information about the current route of transporter.
	 * When transporter is idle, the result is undefined (may be either
	 * <code>null</code> or some old outdated route).
	 *
	 * @return current route of transporter
	 */
	@Override
	public RouteData getRouteData() {
		if (navigationType == TransporterNavigationType.PATH_GUIDED_NAVIGATION) {
			LineGuidedCommand command = (LineGuidedCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO);
			if (command != null) {
				return command.getRouteData();
			}
		} else if (navigationType == TransporterNavigationType.FREE_SPACE_NAVIGATION) {
			FreeSpaceCommand command = (FreeSpaceCommand) AgentCommands.of(getAgent()).getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
			if (command != null) {
				return command.getRouteData();
			}
		}
		return null;
	}

	// -----------------------------------------------

	@Override
	public void setSpace(Agent space) {
		if (getSpace() == space) {
			return;
		}

		// Same-space calls return early, so the carried entity is not moved either.
		super.setSpace(space);

		// When we carry someone, it also changes space
		Agent servicedEntity = getServicedEntity();
		// The carried entity follows only in DELIVERING; in other states the serviced entity keeps
		// its own space.
		if(servicedEntity != null && this.state == TransporterState.DELIVERING) {
			servicedEntity.setSpace(space);
		}
	}

	@Override
	public void setLevel(Level level) {
		// Unlike setSpace, there is no same-value check here, and the carried entity follows only
		// in DELIVERING.
		super.setLevel(level);

		// When we carry someone, it also changes level
		Agent servicedEntity = getServicedEntity();
		if (servicedEntity != null && this.state == TransporterState.DELIVERING) {
			servicedEntity.setLevel(level);
		}
	}

	// -------------------- ON DESTROY --------------------------------------------

	@Override
	public void onDestroy() {
		// While the engine is stopping, the cleanup is skipped and only super.onDestroy runs.
		if (!getAgent().getEngine().isStopping()) {
			if (reservation != null) {
				reservation.release();
				reservation = null;
			}

			if (this.fleet != null) {
				if (getLevel() != null) {
					getFleet().getSettings().getLevelTransporters(getLevel()).remove(getAgent());
				}

				lift = null;
			}

			if (ignoreCollisionsEvent != null) {
				ignoreCollisionsEvent.reset();
				ignoreCollisionsEvent = null;
			}

			// The fleet is cleared last, after the steps above that still read it.
			fleet = null;
		}

		super.onDestroy();
	}
	// -----------------------------------------------


	// -------------------- ANIMATION --------------------------------------------

	@MireMexInternalAPI
	public ShapeTopLevelPresentationGroup createDefaultAnimation() {
		return new ShapeTopLevelPresentationGroup(getAgent(), true, 0, 0, 0, 0, new Object[] {
				new ItemAnimation(getAgent())
		});
	}
	// -----------------------------------------------


	// -------------------- ACCESS --------------------------------------------

	/**
	 * Returns extension for agent or throws exception..
	 *
	 * @param agent agent which extension is to be returned
	 * @return transporter extension for provided agent
	 */
	public static TransporterExtension ext(Agent agent) {
		return agent.ext(TransporterExtension.class);
	}

	public static TransporterExtension tryExt(Agent agent) {
		return agent.tryExt(TransporterExtension.class);
	}
	// -----------------------------------------------



	// -------------------- UTILS --------------------------------------------
	@Override
	public String toString() {
		AgentCommands commands = AgentCommands.of(getAgent());

		StringBuilder builder = new StringBuilder()
				.append("Transporter{")
				.append("agentId=").append(getAgent().getId())
				.append(", length=").append(getLength(AgentConstants.METER))
				.append(", width=").append(getWidth(AgentConstants.METER))
				.append(", heigth=").append(getHeight(AgentConstants.METER))
				.append(", state=").append(state)
				.append(", commands=").append(commands)
				.append(", location=").append(getCurrentLocation())
				.append("}");
		// Add path-guided route
		if (commands.getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO) != null) {
			// The path-guided route is appended on its own line after the summary.
			LineGuidedCommand command = (LineGuidedCommand) commands.getCommand(ICommand.CommandType.LINE_GUIDED_SEND_TO);
			builder.append("\n\troute=").append(command.getRoute());
		}

		return builder.toString();
	}

	// -------------------- SEND TO --------------------------------------------

	/**
	 * Moves this transporter to the given destination.
	 *
	 * @param node Destination node. May not be {@code null}.
	 * @param stateWhenAtDestination Target state of transporter.
	 */
	@Override
	public void move(Node node, TransporterState stateWhenAtDestination) {
		newMoveBuilder()
				.atNode(node)
				.inState(stateWhenAtDestination)
				.send();
	}

	/**
	 * Moves this transporter to the given destination.
	 *
	 * @param x Destination X coordinate of destination level.
	 * @param y Destination Y coordinate of destination level.
	 * @param stateWhenAtDestination Target state of transporter.
	 */
	@Override
	public void move(double x, double y, TransporterState stateWhenAtDestination) {
		newMoveBuilder()
				.atPosition(x, y)
				.inState(stateWhenAtDestination)
				.send();
	}

	/**
	 * Moves this transporter to the given destination.
	 *
	 * @param node Destination node. May not be {@code null}.
	 */
	@Override
	public void move(Node node) {
		newMoveBuilder()
				.atNode(node)
				.send();
	}

	/**
	 * Moves this transporter to the given destination.
	 *
	 * @param x Destination X coordinate of destination level.
	 * @param y Destination Y coordinate of destination level.
	 */
	@Override
	public void move(double x, double y) {
		newMoveBuilder()
				.atPosition(x, y)
				.send();
	}

	// Factory method to create new builder
	MoveBuilder newMoveBuilder() {
		return new MoveBuilder();
	}

	// Whether the fleet reports this transporter as blocked
	boolean isFleetBlocked() {
		// Requires the transporter to be in a fleet.
		return getFleet().isBlocked(getAgent());
	}

	/**
	 * Create new move command for the transporter.
	 */
	class MoveBuilder {
		ILocation destination;
		TransporterState state;
		double spareValue;

		MoveBuilder atPosition(double x, double y) {
			// An unmatched navigation type leaves the destination unset, and send() then throws.
			switch (navigationType) {
				case FREE_SPACE_NAVIGATION:
					return atLevelPosition(getLevel(), x, y);
				case PATH_GUIDED_NAVIGATION:
					return atNetworkPosition(getNetwork(), x, y);
			}
			return this;
		}

		MoveBuilder atNetworkPosition(INetwork network, double x, double y) {
			// Networks without a level place the point at z 0.
			double z = network instanceof HasLevel ? ((HasLevel) network).getLevel().getZ() : 0.0;
			Point position = new Point(x, y, z);
			destination = new LocationXYZ(network, position);
			return this;
		}

		MoveBuilder atLevelPosition(Level level, double x, double y) {
			// The point takes the level's z, so the destination lies on that level.
			Point position = new Point(x, y, level.getZ());
			destination = new LocationXYZ(level, position);
			return this;
		}

		MoveBuilder atNode(Node node) {
			destination = new LocationNode(node);
			return this;
		}

		MoveBuilder inState(TransporterState state) {
			// IDLE is refused as a target state.
			if (state == TransporterState.IDLE) {
				throw error("Cannot move a transporter in IDLE state. Consider using another state or not using 'inState' method at all (MOVING_IDLE state will be used).");
			}
			this.state = state;
			return this;
		}

		void send() {
			// A builder with no destination set fails here instead of in the fleet.
			if (destination == null) {
				throw error("Transporter move destination is null");
			}
			// The fleet performs the move, so this requires a fleet.
			fleet.moveManually(getAgent(), this);
		}
	}

	/**
	 * The transporter's item on the path it stands on, null off the paths.
	 */
	@MireMexCustomSerialization
	private transient TransporterPathItem pathItem;

	TransporterPathItem getPathItem() {
		return pathItem;
	}

	void setPathItem(TransporterPathItem pathItem) {
		this.pathItem = pathItem;
	}

	private boolean active = true;

	/**
	 * True while the transporter is taken off its work (carried into a storage): it neither sees
	 * nor is seen by the transporters in free space.
	 */
	boolean isInactive() {
		return !active;
	}

	void setActive(boolean active) {
		this.active = active;
	}

	// Follows the transporter along the routes of the path-guided send-to block.
	private final RouteTracker routeTracker = new RouteTracker();

	RouteTracker getRouteTracker() {
		return routeTracker;
	}

	static {
		com.miremex.engine.AgentExtensionFactory.register(TransporterExtension.class, new com.miremex.engine.AgentExtensionFactory<TransporterExtension>() {
			@Override
			public TransporterExtension create(Agent agent) {
				return new TransporterExtension(agent);
			}
		});
	}
}
