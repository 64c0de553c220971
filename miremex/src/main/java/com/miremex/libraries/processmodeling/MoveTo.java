package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.ArrivalCallback;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Moves each agent that comes in to its destination: a point, a network node, or the current
 * location of another agent. It moves at its own speed ({@link #MOVE_SPEED}) or within the trip
 * time {@link #tripTime(Agent)} ({@link #MOVE_TRIP_TIME}); on arrival it leaves as soon as the
 * block behind has room.
 */
public class MoveTo<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** How the duration of the movement is given. */
	public enum MovementType {
		MOVE_SPEED, MOVE_TRIP_TIME
	}

	public static final MovementType MOVE_SPEED = MovementType.MOVE_SPEED;
	public static final MovementType MOVE_TRIP_TIME = MovementType.MOVE_TRIP_TIME;

	/** Where the agent moves. */
	public enum DestinationType {
		DEST_XYZ, DEST_NODE, DEST_NODE_XYZ, DEST_AGENT, DEST_ATTRACTOR, DEST_RESOURCE
	}

	public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ;
	public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
	public static final DestinationType DEST_NODE_XYZ = DestinationType.DEST_NODE_XYZ;
	public static final DestinationType DEST_AGENT = DestinationType.DEST_AGENT;
	public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;
	public static final DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;

	public MovementType mode = MOVE_SPEED;
	public DestinationType destinationType = DEST_XYZ;
	/** When true the agent moves along a straight line instead of along the network. */
	public boolean straightMovement;
	public boolean destinationInNetwork;
	public boolean useOffsets;
	public boolean destinationUseRotation;
	public boolean restoreSpeedOnArrival;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private final LinkedHashSet<T> moving = new LinkedHashSet<>();
	private final LinkedList<T> arrived = new LinkedList<>();
	/** The speeds of the agents before they were given {@link #speed(Agent)}, put back on arrival. */
	private final java.util.Map<T, Double> savedSpeeds = new java.util.HashMap<>();
	/** Moving agents stopped until resumed. */
	private final LinkedHashSet<T> suspended = new LinkedHashSet<>();

	public MoveTo() {
	}

	public MoveTo(Engine engine, Agent owner, AgentList<? extends MoveTo<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public MovementType _mode_DefaultValue_xjal() {
		return MOVE_SPEED;
	}

	public boolean _straightMovement_DefaultValue_xjal() {
		return false;
	}

	public boolean _destinationInNetwork_DefaultValue_xjal() {
		return false;
	}

	public boolean _useOffsets_DefaultValue_xjal() {
		return false;
	}

	public boolean _destinationUseRotation_DefaultValue_xjal() {
		return false;
	}

	public boolean _restoreSpeedOnArrival_DefaultValue_xjal() {
		return false;
	}

	public void set_destinationType(DestinationType destinationType) {
		this.destinationType = destinationType;
	}

	public double destinationX(T agent) {
		return 0;
	}

	public double destinationY(T agent) {
		return 0;
	}

	public double destinationZ(T agent) {
		return 0;
	}

	/** Destination node ({@link #DEST_NODE}, {@link #DEST_NODE_XYZ}). */
	@SuppressWarnings("rawtypes")
	public INode destinationNode(T agent) {
		return null;
	}

	/** Destination attractor ({@link #DEST_ATTRACTOR}). */
	public Attractor destinationAttractor(T agent) {
		return null;
	}

	/** The pool whose unit held by the agent is the destination ({@link #DEST_RESOURCE}). */
	@SuppressWarnings("rawtypes")
	public ResourcePool destinationResource(T agent) {
		return null;
	}

	/** How the duration of the movement of the agent is given; the default is {@link #mode}. */
	public MovementType movementType(T agent) {
		return mode;
	}

	/** Rotation the agent takes on arrival when {@link #destinationUseRotation}. */
	public double destinationRotation(T agent) {
		return agent.getRotation();
	}

	/** Vertical rotation the agent takes on arrival when {@link #destinationUseRotation}. */
	public double destinationVerticalRotation(T agent) {
		return agent.getVerticalRotation();
	}

	/** Destination agent ({@link #DEST_AGENT}). */
	public Agent destinationAgent(T agent) {
		return null;
	}

	/** Whether the agent is given {@link #speed(Agent)} when it starts moving ({@link #MOVE_SPEED}). */
	public boolean setSpeed(T agent) {
		return false;
	}

	/** Speed the agent moves at when {@link #setSpeed(Agent)}, in {@link #getUnitsForCodeOf_speed()}. */
	public double speed(T agent) {
		return agent.getSpeed();
	}

	public SpeedUnits getUnitsForCodeOf_speed() {
		return SpeedUnits.MPS;
	}

	/** Trip time ({@link #MOVE_TRIP_TIME}), in {@link #getUnitsForCodeOf_tripTime()}. */
	public double tripTime(T agent) {
		return 1;
	}

	public TimeUnits getUnitsForCodeOf_tripTime() {
		return TimeUnits.SECOND;
	}

	/** Code executed when an agent comes in and starts moving. */
	public void onEnter(T agent) {
	}

	/** Code executed when an agent reaches its destination. */
	public void onArrival(T agent) {
	}

	/** Code executed when an agent leaves. */
	public void onExit(T agent) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		T a = (T) agent;
		moving.add(a);
		onEnter(a);
		a.ext(ExtAgentWithSpatialMetrics.class).setArrivalCallback(new Arrival());
		startMovement(a);
	}

	@SuppressWarnings("rawtypes")
	private void startMovement(T a) {
		boolean inTime = movementType(a) == MOVE_TRIP_TIME;
		if (!inTime && setSpeed(a)) {
			if (restoreSpeedOnArrival)
				savedSpeeds.putIfAbsent(a, a.getSpeed());
			a.setSpeed(speed(a), getUnitsForCodeOf_speed());
		}
		double time = inTime ? toModelTime(tripTime(a), getUnitsForCodeOf_tripTime()) : 0;
		Point p;
		switch (destinationType) {
		case DEST_AGENT: {
			Agent target = destinationAgent(a);
			if (target == null)
				throw error(Messages.format(Messages.ez, "destinationAgent"));
			p = target.getXYZ();
			break;
		}
		case DEST_NODE:
		case DEST_NODE_XYZ: {
			INode node = destinationNode(a);
			if (node == null)
				throw error(Messages.format(Messages.ez, "destinationNode"));
			Point local = destinationType == DEST_NODE_XYZ ? new Point(destinationX(a), destinationY(a), destinationZ(a)) : null;
			ExtAgentWithSpatialMetrics ext = a.ext(ExtAgentWithSpatialMetrics.class);
			if (inTime)
				ext.moveToInTime(node, local, time);
			else
				ext.moveTo(node, local);
			return;
		}
		case DEST_XYZ:
			p = new Point(destinationX(a), destinationY(a), destinationZ(a));
			break;
		case DEST_ATTRACTOR: {
			Attractor attractor = destinationAttractor(a);
			if (attractor == null)
				throw error(Messages.format(Messages.ez, "destinationAttractor"));
			p = attractor.getPosition(new Position());
			break;
		}
		case DEST_RESOURCE: {
			ResourcePool pool = destinationResource(a);
			java.util.List<?> units = pool == null ? java.util.List.of() : pool.unitsOf(a);
			if (units.isEmpty())
				throw error(Messages.format(Messages.ez, "destinationResource"));
			p = ((Agent) units.get(0)).getXYZ();
			break;
		}
		default:
			throw error(Messages.format(Messages.eB, "destinationType", destinationType));
		}
		if (straightMovement) {
			if (inTime)
				a.moveToStraightInTime(p, time);
			else
				a.moveToStraight(p);
		} else if (inTime)
			a.moveToInTime(p, time);
		else
			a.moveTo(p);
	}

	/** Hands the arrival of a moving agent back to the block. */
	private class Arrival implements ArrivalCallback, java.io.Serializable {
		private static final long serialVersionUID = 1L;

		@SuppressWarnings("unchecked")
		@Override
		public void onArrival(Agent agent) {
			arrive((T) agent);
		}

		@Override
		public void onCancel(Agent agent) {
		}

		@Override
		public void onDestroy(Agent agent) {
			moving.remove(agent);
			arrived.remove(agent);
		}
	}

	private void arrive(T a) {
		if (!moving.remove(a))
			return;
		a.ext(ExtAgentWithSpatialMetrics.class).setArrivalCallback(null);
		arrived.addLast(a);
		Double speed = savedSpeeds.remove(a);
		if (speed != null)
			a.setSpeed(speed);
		if (destinationUseRotation) {
			a.setRotation(destinationRotation(a));
			a.setVerticalRotation(destinationVerticalRotation(a));
		}
		onArrival(a);
		pushArrived();
	}

	private boolean pushArrived() {
		return sendWhileAccepted(arrived, out, this::onExit);
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushArrived();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !arrived.isEmpty();
	}

	/** Stops the moving agent where it is until it is resumed; null when it does not move here. */
	@SuppressWarnings("unchecked")
	@Override
	public T suspend(Agent agent) {
		T a = (T) agent;
		if (!moving.contains(a) || suspended.contains(a))
			return null;
		suspended.add(a);
		a.ext(ExtAgentWithSpatialMetrics.class).setArrivalCallback(null);
		a.stop();
		return a;
	}

	/** The suspended agent moves on to its destination; null when it is not suspended here. */
	@SuppressWarnings("unchecked")
	@Override
	public T resume(Agent agent) {
		T a = (T) agent;
		if (!suspended.remove(a))
			return null;
		a.ext(ExtAgentWithSpatialMetrics.class).setArrivalCallback(new Arrival());
		startMovement(a);
		return a;
	}

	/** Whether the agent is in the block, moving or arrived. */
	boolean isInBlock(Agent agent) {
		return moving.contains(agent) || arrived.contains(agent);
	}

	/** Number of agents in the block, moving or arrived. */
	public int size() {
		return moving.size() + arrived.size();
	}

	/** Takes the agent out of the block and stops it. Returns null when it is not here. */
	@Override
	public T remove(Agent agent) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (moving.remove(a)) {
			suspended.remove(a);
			savedSpeeds.remove(a);
			a.ext(ExtAgentWithSpatialMetrics.class).setArrivalCallback(null);
			a.stop();
			return a;
		}
		return arrived.remove(a) ? a : null;
	}

	/** The agents in the block, moving ones first. */
	public java.util.List<T> getAgents() {
		java.util.List<T> result = new ArrayList<>(moving);
		result.addAll(arrived);
		return result;
	}
}
