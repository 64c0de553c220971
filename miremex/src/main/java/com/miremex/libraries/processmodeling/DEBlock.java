package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.markup.AnimationStaticLocationProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Base class of the discrete-event blocks of the Process Modeling Library. A block takes agents in
 * through its {@link InPort}s and hands them on through its {@link OutPort}s: an agent leaves only
 * when the block behind can take it, and a block that gets room again asks the blocks in front of
 * it to retry ({@link InPort#notifyCanAccept()}).
 */
public abstract class DEBlock extends FlowchartBlock {

	private static final long serialVersionUID = 1L;

	public DEBlock() {
	}

	public DEBlock(Engine engine, Agent owner, AgentList<?> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public AgentList getPopulation() {
		return super.getPopulation();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	/**
	 * The input port from which agents reach the given output port of this block, or null.
	 */
	public InPort getInPort(Port<?, ?> outPort) {
		return null;
	}

	/**
	 * Whether the block can take the agent through the port now; a null agent asks about any
	 * agent.
	 */
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return true;
	}

	/**
	 * An agent comes in through the port.
	 */
	protected void accept(InPort<?> port, Agent agent) {
		throw error(Messages.format(Messages.BLOCK_HAS_NO_INPUT, getFullName()));
	}

	/**
	 * The block behind the output port may have room now: the block sends the agent waiting at that
	 * port, if any. Returns true when an agent left.
	 */
	protected boolean retryExit(OutPort<?> port) {
		return false;
	}

	/**
	 * Sends the agents at the head of the list through the port while the block behind takes them;
	 * each one goes through {@code onLeave} just before it is sent. Returns true when an agent left.
	 */
	protected <T extends Agent> boolean sendWhileAccepted(LinkedList<T> waiting, OutPort<T> out, Consumer<T> onLeave) {
		boolean moved = false;
		while (!waiting.isEmpty() && out.canSend(waiting.getFirst())) {
			T a = waiting.removeFirst();
			onLeave.accept(a);
			out.send(a);
			moved = true;
		}
		return moved;
	}

	/**
	 * Puts the agent at place {@code index} of {@code count} in the location, remembering where it
	 * was in {@code savedLocations}. Nothing happens without a location.
	 */
	protected void placeAgent(AnimationStaticLocationProvider location, Agent agent, int index, int count, Map<Agent, Point> savedLocations) {
		if (location == null)
			return;
		savedLocations.put(agent, agent.getXYZ());
		agent.jumpTo(location.getPosition(index, count, null));
	}

	/**
	 * Puts the agent back where it was before {@link #placeAgent} when {@code restore} is set; in
	 * any case forgets the saved place.
	 */
	protected void restoreAgent(Agent agent, boolean restore, Map<Agent, Point> savedLocations) {
		Point p = savedLocations.remove(agent);
		if (restore && p != null)
			agent.jumpTo(p);
	}

	/**
	 * Whether an agent waits at the port to leave.
	 */
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return false;
	}
}
