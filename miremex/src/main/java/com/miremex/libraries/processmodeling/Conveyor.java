package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Carries agents along a path ({@link #entityLocation}) at its {@link #speed} (meters per second;
 * an {@link AgentSpeedDelegate} may give each agent its own). The agent that reaches the end
 * leaves through {@link #out} as soon as the block behind takes it; until then it waits at the
 * end. An accumulating conveyor lets the agents behind move on until they close up, one entity
 * length apart; otherwise the whole conveyor stops while its head waits.
 */
public class Conveyor<T extends Agent> extends DEBlock implements EntityLocationUpdater, Iterable<T> {

	private static final long serialVersionUID = 1L;

	/** How an agent is put on the conveyor. */
	public enum GrabBehaviour {
		/** The agent is put at the start of the conveyor. */
		PLACE_AT_START
	}

	/** When true the conveyor is as long as its path, else {@link #length} meters. */
	public boolean lengthDefinedByPath = true;
	/** Length in meters, unless {@link #lengthDefinedByPath}. */
	public double length = 10;
	/** Meters per second. */
	public double speed = 1;
	public boolean accumulating = true;
	/** The path the agents are carried along. */
	public Path entityLocation;
	public GrabBehaviour grabBehaviour = GrabBehaviour.PLACE_AT_START;
	/** When true the entity lengths are asked again at each move, so they may change on the way. */
	public boolean changeLengthOfEntity;
	/** When true, an agent that leaves goes back to where it was before it got on. */
	public boolean restoreEntityLocationOnExit;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	/** The agents on the conveyor, head (farthest along) first. */
	private final LinkedList<T> agents = new LinkedList<>();
	/** Meters from the start, as of {@link #lastUpdate}. */
	private final Map<T, Double> offsets = new HashMap<>();
	private final Map<Agent, Point> savedLocations = new HashMap<>();
	private final LinkedList<T> atEnd = new LinkedList<>();
	private AgentSpeedDelegate speedDelegate;
	private double lastUpdate;
	private HeadArrival arrival;

	public Conveyor() {
	}

	public Conveyor(Engine engine, Agent owner, AgentList<? extends Conveyor<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public double _length_DefaultValue_xjal() {
		return 10;
	}

	public boolean _accumulating_DefaultValue_xjal() {
		return true;
	}

	public GrabBehaviour _grabBehaviour_DefaultValue_xjal() {
		return GrabBehaviour.PLACE_AT_START;
	}

	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return false;
	}

	/** The length in meters along the conveyor that the agent takes; 0 unless a model gives one. */
	public double entityLength(T agent) {
		return 0;
	}

	/** Code executed when an agent reaches the end of the conveyor. */
	public void onAtExit(T agent) {
	}

	/** Code executed when an agent leaves through {@link #out}. */
	public void onExit(T agent) {
	}

	public void set_speed(double speed) {
		advance();
		this.speed = speed;
		schedule();
	}

	public void set_entityLocation(Path entityLocation) {
		this.entityLocation = entityLocation;
	}

	public void setAgentSpeedDelegate_xjal(AgentSpeedDelegate speedDelegate) {
		this.speedDelegate = speedDelegate;
	}

	/** The agent's speed has changed: the conveyor carries it on at its new speed. */
	public void updateAgentSpeed_xjal(T agent) {
		advance();
		schedule();
	}

	/** Puts the agent at the point of the path where the conveyor carries it now. */
	@Override
	public boolean updateCoordinates(Agent agent, boolean flag) {
		@SuppressWarnings("unchecked")
		T a = (T) agent;
		if (!offsets.containsKey(a))
			return false;
		advance();
		place(a);
		return true;
	}

	public int size() {
		return agents.size();
	}

	@Override
	public Iterator<T> iterator() {
		return new ArrayList<>(agents).iterator();
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		if (agents.isEmpty())
			return true;
		advance();
		// room at the start for the agent behind the last one
		double need = entityLength(agents.getLast());
		return offsets.get(agents.getLast()) >= need;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		advance();
		T a = (T) agent;
		agents.addLast(a);
		offsets.put(a, 0.0);
		if (entityLocation != null)
			savedLocations.put(a, a.getXYZ());
		place(a);
		schedule();
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushHead();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !atEnd.isEmpty();
	}

	/** The conveyor's length in meters. */
	private double conveyorLength() {
		if (lengthDefinedByPath && entityLocation != null)
			return toLengthUnits(entityLocation.length(), LengthUnits.METER);
		return length;
	}

	private double speedOf(T agent) {
		return speedDelegate != null ? speedDelegate.getSpeed(agent, SpeedUnits.MPS) : speed;
	}

	/** Moves every agent on by the time since the last update, as far as it may go. */
	private void advance() {
		double now = time(TimeUnits.SECOND);
		double dt = now - lastUpdate;
		lastUpdate = now;
		if (dt <= 0 || agents.isEmpty())
			return;
		boolean stopped = !accumulating && !atEnd.isEmpty();
		double limit = conveyorLength();
		for (T a : agents) {
			double s = offsets.get(a);
			double next = stopped ? s : Math.min(s + speedOf(a) * dt, limit);
			offsets.put(a, Math.max(s, next));
			limit = offsets.get(a) - entityLength(a);
		}
	}

	/** Plans the head's arrival at the end, if it moves. */
	private void schedule() {
		if (arrival != null) {
			arrival.reset();
			arrival = null;
		}
		if (agents.isEmpty() || !atEnd.isEmpty())
			return;
		T head = agents.getFirst();
		double v = speedOf(head);
		double rest = conveyorLength() - offsets.get(head);
		if (rest <= 0) {
			reachedEnd(head);
			return;
		}
		if (v > 0)
			arrival = new HeadArrival(this, rest / v);
	}

	private void headArrived() {
		arrival = null;
		if (!agents.isEmpty())
			reachedEnd(agents.getFirst());
	}

	private void reachedEnd(T head) {
		advance();
		offsets.put(head, conveyorLength());
		place(head);
		atEnd.add(head);
		onAtExit(head);
		if (!pushHead())
			schedule();
	}

	private boolean pushHead() {
		boolean moved = sendWhileAccepted(atEnd, out, a -> {
			advance();
			agents.remove(a);
			offsets.remove(a);
			restoreAgent(a, restoreEntityLocationOnExit, savedLocations);
			onExit(a);
		});
		if (moved) {
			schedule();
			in.notifyCanAccept();
		}
		return moved;
	}

	private void place(T agent) {
		if (entityLocation != null)
			agent.jumpTo(entityLocation.getPointAtOffset(offsets.get(agent), LengthUnits.METER, new Point()));
	}

	/** The head reaches the end of the conveyor. */
	static class HeadArrival extends DynamicEvent {
		private static final long serialVersionUID = 1L;

		HeadArrival(Conveyor<?> conveyor, double seconds) {
			super(conveyor, seconds, TimeUnits.SECOND);
		}

		@Override
		public void execute() {
			super.execute();
			((Conveyor<?>) getAgent()).headArrived();
		}
	}
}
