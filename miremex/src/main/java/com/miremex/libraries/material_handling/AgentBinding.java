package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.AgentExtensionImpl;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.Level;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.libraries.modules.core.IIntersectableShape;

/**
 * What the library keeps of an agent that its blocks move: the movement data of the block that
 * moves it now, its speed (in meters per second) and speed limits, where it is on its route, the
 * shape it occupies and how far it has travelled.
 */
public class AgentBinding extends AgentExtensionImpl {

	private static final long serialVersionUID = 1L;

	static {
		AgentExtensionFactory.register(AgentBinding.class, new AgentExtensionFactory<AgentBinding>() {
			@Override
			public AgentBinding create(Agent agent) {
				return new AgentBinding(agent);
			}
		});
	}

	private MovementData movementData;
	private IRouteLocation location;
	private IIntersectableShape shape;
	/** Meters per second. */
	private double speed;
	/** Limits in meters per second and meters per second squared. */
	private double maximumSpeed = Double.POSITIVE_INFINITY;
	private double acceleration = Double.POSITIVE_INFINITY;
	private double deceleration = Double.POSITIVE_INFINITY;
	/** Meters, counted from the positions the movement data reported. */
	private double distanceTravelled;
	private Point lastPosition;

	AgentBinding(Agent agent) {
		super(agent);
	}

	/**
	 * The agent's binding, attached on first request.
	 */
	static AgentBinding of(Agent agent) {
		return agent.ext(AgentBinding.class);
	}

	/**
	 * The agent's binding, or null if no block has used it.
	 */
	static AgentBinding find(Agent agent) {
		return agent.tryExt(AgentBinding.class);
	}

	MovementData getMovementData() {
		return movementData;
	}

	void setMovementData(MovementData movementData) {
		this.movementData = movementData;
	}

	/**
	 * The agent's speed: from the block that moves it, or the one stored when none does.
	 */
	double getSpeed(SpeedUnits units) {
		return movementData != null ? movementData.getSpeed(units) : AgentConstants.MPS.convertTo(speed, units);
	}

	/**
	 * The speed stored for the agent, in meters per second.
	 */
	double getSpeed() {
		return speed;
	}

	/**
	 * Stores the agent's speed in meters per second; the movement data calls this for the speed it
	 * moves the agent at.
	 */
	void setSpeed(double metersPerSecond) {
		speed = metersPerSecond;
	}

	void setSpeed(double value, SpeedUnits units) {
		speed = units.convertTo(value, AgentConstants.MPS);
	}

	/**
	 * Stops the agent where it is.
	 */
	void stop() {
		speed = 0;
	}

	double getMaximumSpeed(SpeedUnits units) {
		return AgentConstants.MPS.convertTo(maximumSpeed, units);
	}

	void setMaximumSpeed(double speed, SpeedUnits units) {
		maximumSpeed = units.convertTo(speed, AgentConstants.MPS);
	}

	double getAcceleration(AccelerationUnits units) {
		return AgentConstants.MPS_SQ.convertTo(acceleration, units);
	}

	void setAcceleration(double value, AccelerationUnits units) {
		acceleration = units.convertTo(value, AgentConstants.MPS_SQ);
	}

	double getDeceleration(AccelerationUnits units) {
		return AgentConstants.MPS_SQ.convertTo(deceleration, units);
	}

	void setDeceleration(double value, AccelerationUnits units) {
		deceleration = units.convertTo(value, AgentConstants.MPS_SQ);
	}

	/**
	 * Moves the agent to where the block that moves it has it now, and adds the way to the
	 * distance travelled.
	 */
	void updatePosition() {
		if (movementData != null) {
			movementData.updatePosition();
		}
		Agent agent = getAgent();
		Point position = agent.getXYZ();
		if (lastPosition != null && agent.getSpace() != null) {
			distanceTravelled += agent.getSpace().toLengthUnits(lastPosition.distance(position), AgentConstants.METER);
		}
		lastPosition = position;
		// the footprint that vision and intersection checks see follows the agent
		if (shape instanceof RectShape && agent.getSpace() != null) {
			double pixels = agent.getSpace().toPixels(1, AgentConstants.METER);
			((RectShape) shape).setShape(position.x, position.y, agent.getRotation(), agent.getLength() * pixels, agent.getWidth() * pixels);
		}
	}

	double getDistanceTravelled(LengthUnits units) {
		return AgentConstants.METER.convertTo(distanceTravelled, units);
	}

	void resetDistanceTravelled() {
		distanceTravelled = 0;
	}

	IRouteLocation getLocation() {
		return location;
	}

	void setLocation(IRouteLocation location) {
		this.location = location;
	}

	/**
	 * The level of the agent's route location, or the agent's own level when it has none.
	 */
	Level getLevel() {
		return location != null ? location.getLevel() : getAgent().getLevel();
	}

	IIntersectableShape getShape() {
		return shape;
	}

	void setShape(IIntersectableShape shape) {
		this.shape = shape;
	}

	private CommandHolder commandHolder;

	/**
	 * The agent's commands as the free-space controllers read them.
	 */
	CommandHolder getCommandHolder() {
		if (commandHolder == null) {
			commandHolder = new CommandHolder(AgentCommands.of(getAgent()));
		}
		return commandHolder;
	}

	/**
	 * The agent leaves its route where it stands: its route location becomes its position, on no
	 * route, until the block that moves it gives the next one.
	 */
	void resetRoute() {
		Agent agent = getAgent();
		location = agent.getSpace() == null ? null
				: new com.miremex.engine.routing.XYZRouteLocation(agent.getSpace(), agent.getLevel(), null, null, agent.getPosition());
	}

	/**
	 * The agent is about to be placed elsewhere (through a level gate): its route location and the
	 * position it was last seen at are forgotten, so the jump adds nothing to the distance
	 * travelled.
	 */
	void reset() {
		location = null;
		lastPosition = null;
	}
}
