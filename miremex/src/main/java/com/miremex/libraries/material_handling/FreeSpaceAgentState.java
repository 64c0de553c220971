package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.XYZRouteLocation;

import java.util.Collections;
import java.util.List;

/**
 * What a transporter moved by the free-space controller holds: its steering, its commands, the
 * route step it is on and the bookkeeping of the controller (last position, string-pull and
 * route-recalculation timers, the agents that block it at a restricted area).
 */
class FreeSpaceAgentState implements MovementData {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient Agent agent;
	final TransporterExtension extension;
	/** The same extension, under the name the dynamic controller reads. */
	final TransporterExtension transporter;
	final AgentCommands commands;
	final SteeringState steering;
	private final FreeSpaceMovementController controller;
	private final FreeSpaceMovementController.MovementAreaState areaState = new FreeSpaceMovementController.MovementAreaState();

	/** The position at the previous update. */
	Position lastPosition;
	/** Model time (s) the string-pull timer started, -1 when unset. */
	double stringPullTime = -1;
	/** Model time (s) the line to the target was first seen blocked, -1 when it is not. */
	double recalcTime = -1;

	private boolean portWaiting;
	private boolean positionChanged;
	private int targetIndex;
	private Point position;
	private List<Agent> blockers = Collections.emptyList();
	private int blockedIndex = -1;

	FreeSpaceAgentState(FreeSpaceMovementController controller, Agent agent) {
		this.controller = controller;
		this.agent = agent;
		this.extension = TransporterExtension.ext(agent);
		this.transporter = extension;
		this.commands = AgentCommands.of(agent);
		AgentBinding binding = AgentBinding.of(agent);
		double speed = binding.getMaximumSpeed(AgentConstants.MPS);
		double turnRadius = extension.getFleet().turnRadius(AgentConstants.METER);
		// A transporter turns on its turning circle at full speed; one without a radius turns on
		// the spot at half a turn a second.
		double maxAngularSpeed = turnRadius > 0 && speed > 0 ? speed / turnRadius : Math.PI;
		this.steering = new SteeringState(agent, new KinematicModelConfig(speed,
				binding.getAcceleration(AgentConstants.MPS_SQ), binding.getDeceleration(AgentConstants.MPS_SQ),
				maxAngularSpeed));
		this.lastPosition = agent.getPosition();
	}

	@Override
	public MovementController getController() {
		return controller;
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		return speed(units);
	}

	double speed(SpeedUnits units) {
		return AgentConstants.MPS.convertTo(steering.getLinearSpeed(), units);
	}

	@Override
	public void setSpeed(double speed, SpeedUnits units) {
		steering.setSpeed(units.convertTo(speed, AgentConstants.MPS));
	}

	/**
	 * Places the agent at the pose its steering has now.
	 */
	@Override
	public void updatePosition() {
		if (positionChanged) {
			return;
		}
		Position pose = steering.getPose(null);
		pose.z = agent.getPosition().z;
		agent.setPosition(pose);
	}

	/**
	 * After the agent was placed from outside (through a level gate), the steering goes on from
	 * where it is.
	 */
	void update(double time) {
		if (positionChanged) {
			steering.reset(agent.getPosition());
			lastPosition = agent.getPosition();
			positionChanged = false;
		}
	}

	void setPositionChanged(boolean positionChanged) {
		this.positionChanged = positionChanged;
	}

	/**
	 * Where the agent is now, on its level.
	 */
	IRouteLocation getRouteLocation() {
		Agent space = agent.getSpace();
		return space == null ? null : new XYZRouteLocation(space, agent.getLevel(), null, null, agent.getPosition());
	}

	FreeSpaceMovementController.MovementAreaState areaState() {
		return areaState;
	}

	boolean isStopped() {
		return steering.isStopped();
	}

	/**
	 * The agent has nothing to steer to: it brakes where it is and keeps that point.
	 */
	void stop() {
		steering.setTarget(agent.getXYZ());
		steering.setDesiredMotion(0, steering.getHeading());
	}

	boolean isPortWaiting() {
		return portWaiting;
	}

	void setPortWaiting(boolean portWaiting) {
		this.portWaiting = portWaiting;
	}

	/**
	 * A transporter that is not moving (not started, or waiting at a port) is not steered.
	 */
	boolean isPaused() {
		return portWaiting || extension.getState() == TransporterState.IDLE && steering.target == null;
	}

	boolean isReadyToSteer() {
		return !isPaused() && !steering.skip;
	}

	/**
	 * The end of the movement the agent steers along now.
	 */
	Point getTargetPoint() {
		MovementCommand mc = (MovementCommand) commands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
		if (mc != null && mc.getCurrentMovement() instanceof com.miremex.engine.routing.PlainMovement) {
			return ((com.miremex.engine.routing.PlainMovement) mc.getCurrentMovement()).getTarget();
		}
		return steering.target != null ? steering.target : agent.getXYZ();
	}

	void setTargetIndex(int index) {
		this.targetIndex = index;
	}

	void setPosition(Point position) {
		this.position = position;
	}

	/**
	 * Agents that leave the restricted area the agent waits to enter, seen at the given route step.
	 */
	void setBlockers(List<Agent> blockers, int index) {
		this.blockers = blockers;
		this.blockedIndex = index;
	}

	void clearBlockers() {
		this.blockers = Collections.emptyList();
		this.blockedIndex = -1;
	}

	/**
	 * Collision avoidance leaves out the agents that block this one at a restricted area while it is
	 * still at that route step: they are to pass first.
	 */
	boolean shouldIgnore(Agent other) {
		return blockedIndex == targetIndex && blockers.contains(other);
	}

	@Override
	public String toString() {
		return "FreeSpaceAgentState {agent=" + agent + ", step=" + targetIndex + ", position=" + position + "}";
	}

	/**
	 * True when the agent has no send-to command or has passed all the movements of its route.
	 */
	boolean isCompleted() {
		MovementCommand mc = (MovementCommand) commands.getCommand(ICommand.CommandType.FREE_SPACE_SEND_TO);
		return mc == null || mc.isFinished();
	}

	/**
	 * True when the agent stands within the touch tolerance of the end of the movement it steers
	 * along.
	 */
	boolean hasReachedTarget() {
		double distance = getTargetPoint().distance2D(agent.getXYZ());
		return agent.getSpace().toLengthUnits(distance, AgentConstants.METER) < MHLSettings.FREE_SPACE_TOUCH_TOLERANCE;
	}
}
