package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;

/**
 * Passes agents straight through, or blocks the flow: while blocked, no agent comes in. In
 * {@link #BLOCK_AFTER_N_ENTITIES} mode it blocks itself after {@link #nEntitiesForSelfBlock} agents passed.
 */
public class Hold<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** How the hold is blocked. */
	public enum Mode {
		MANUAL, BLOCK_AFTER_N_ENTITIES, CONDITIONAL
	}

	public static final Mode MANUAL = Mode.MANUAL;
	public static final Mode BLOCK_AFTER_N_ENTITIES = Mode.BLOCK_AFTER_N_ENTITIES;
	public static final Mode CONDITIONAL = Mode.CONDITIONAL;

	public Mode mode = MANUAL;
	/** Initial state in {@link #MANUAL} and {@link #BLOCK_AFTER_N_ENTITIES} mode. */
	public boolean initiallyBlocked;
	/** Agents passed before the hold blocks itself ({@link #BLOCK_AFTER_N_ENTITIES}). */
	public int nEntitiesForSelfBlock = 1;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private boolean blocked;
	private int passed;

	public Hold() {
	}

	public Hold(Engine engine, Agent owner, AgentList<? extends Hold<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	@Override
	public void doCreate() {
		super.doCreate();
		blocked = mode != CONDITIONAL && initiallyBlocked;
	}

	public Mode _mode_DefaultValue_xjal() {
		return MANUAL;
	}

	public boolean _initiallyBlocked_DefaultValue_xjal() {
		return false;
	}

	public int _nEntitiesForSelfBlock_DefaultValue_xjal() {
		return 1;
	}

	/** Condition that holds the agent: it waits while this is true ({@link #CONDITIONAL}). */
	public boolean condition(T agent) {
		return true;
	}

	/** Code executed when an agent passes. */
	public void onEnter(T agent) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		if (!canPass(agent))
			return false;
		return !(mode == CONDITIONAL && agent != null && condition((T) agent));
	}

	@SuppressWarnings("unchecked")
	private boolean canPass(Agent agent) {
		if (blocked)
			return false;
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend((T) agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		// the condition was asked when the agent was offered; it is not asked twice
		if (!canPass(agent))
			throw error(Messages.format(Messages.BLOCK_FULL, getFullName(), agent));
		T a = (T) agent;
		onEnter(a);
		if (mode == BLOCK_AFTER_N_ENTITIES && ++passed >= nEntitiesForSelfBlock) {
			blocked = true;
			passed = 0;
		}
		out.send(a);
	}

	/** The block behind has room: the agents waiting in front try to pass. */
	@Override
	protected boolean retryExit(OutPort<?> port) {
		if (blocked)
			return false;
		in.notifyCanAccept();
		return true;
	}

	/** Blocks or unblocks the flow; on unblocking, waiting agents try to pass. */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
		if (!blocked)
			in.notifyCanAccept();
	}

	public void block() {
		setBlocked(true);
	}

	public void unblock() {
		setBlocked(false);
	}

	public boolean isBlocked() {
		return blocked;
	}

	/** Re-evaluates the condition of the waiting agents ({@link #CONDITIONAL}). */
	public void recalculateConditions() {
		in.notifyCanAccept();
	}
}
