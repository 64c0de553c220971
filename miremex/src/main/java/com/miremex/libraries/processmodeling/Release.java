package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Port;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The agent passing gives back resource units it holds: all of them ({@link #ALL}) or those of
 * the pools of {@link #resources(Agent)} ({@link #SPECIFIED_RESOURCES}). The agent then goes on
 * at once.
 */
public class Release<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** Which units are released. */
	public enum ReleaseMode {
		ALL, ALL_FROM_SEIZES, SPECIFIED_RESOURCES
	}

	public static final ReleaseMode ALL = ReleaseMode.ALL;
	public static final ReleaseMode ALL_FROM_SEIZES = ReleaseMode.ALL_FROM_SEIZES;
	public static final ReleaseMode SPECIFIED_RESOURCES = ReleaseMode.SPECIFIED_RESOURCES;

	public static final WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
	public static final WrapUpPolicy WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
	public static final WrapUpPolicy WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;

	public ReleaseMode releaseMode = ALL;
	/** The pools of which units are released when {@link #releaseMode} is {@link #ALL_FROM_SEIZES}. */
	@SuppressWarnings("rawtypes")
	public Seize[] seizeBlocks;

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);
	/** Port of the wrap-up flowchart of the released units. */
	public OutPort<Agent> wrapUp = new OutPort<>(this);

	public Release() {
	}

	public Release(Engine engine, Agent owner, AgentList<? extends Release<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public ReleaseMode _releaseMode_DefaultValue_xjal() {
		return ALL;
	}

	@SuppressWarnings("rawtypes")
	public Seize[] _seizeBlocks_DefaultValue_xjal() {
		return new Seize[0];
	}

	/** The pools whose units are released ({@link #SPECIFIED_RESOURCES}). */
	@SuppressWarnings("rawtypes")
	public ResourcePool[] resources(T agent) {
		return new ResourcePool[0];
	}

	/** The pools from which this block releases the units of the agent. */
	@SuppressWarnings("rawtypes")
	private List<ResourcePool> pools(T agent) {
		List<ResourcePool> result = new ArrayList<>();
		switch (releaseMode) {
		case SPECIFIED_RESOURCES:
			result.addAll(Arrays.asList(resources(agent)));
			break;
		case ALL_FROM_SEIZES:
			for (ResourcePool pool : ResourcePool.poolsHeldBy(agent))
				for (Seize seize : seizeBlocks)
					if (seize.poolsUsed.contains(pool) && !result.contains(pool))
						result.add(pool);
			break;
		default:
			result.addAll(ResourcePool.poolsHeldBy(agent));
		}
		return result;
	}

	/** Code executed when an agent passes. */
	public void onEnter(T agent) {
	}

	/** Code executed when the agent leaves, after its units are given back. */
	public void onExit(T agent) {
	}

	/** Code executed for each unit the agent gives back. */
	public void onReleaseUnit(T agent, Agent unit) {
	}

	/** Whether a unit that moves when it is released goes home. */
	public boolean movingGoHome(T agent, Agent unit) {
		return false;
	}

	/** When the unit performs its wrap-up. */
	public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent unit) {
		return WRAP_UP_ALWAYS;
	}

	/** Priority of the wrap-up task of the unit. */
	public double wrapUpTaskPriority(T agent, Agent unit) {
		return 0;
	}

	/** What happens to the wrap-up task of the unit when a task of higher priority takes it. */
	public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent unit) {
		return ResourcePreemptionPolicy.PP_NO_PREEMPTION;
	}

	/** Code executed when the wrap-up of the unit was terminated. */
	public void onWrapUpTerminated(Agent unit, T agent) {
	}

	@Override
	public InPort getInPort(Port<?, ?> outPort) {
		return outPort == out ? in : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend((T) agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		T a = (T) agent;
		onEnter(a);
		releaseUnitsOf(a);
		onExit(a);
		out.send(a);
	}

	/** Releases the units of the agent from the pools this block covers. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void releaseUnitsOf(Agent agent) {
		for (ResourcePool pool : pools((T) agent))
			for (Object unit : pool.unitsOf(agent)) {
				pool.release((Agent) unit, agent);
				// a unit that a waiting agent did not take at once goes through the wrap-up flowchart
				if (wrapUp.isConnected() && pool.getHolder((Agent) unit) == null)
					((Agent) unit).ext(BlockLookups.unitExtension).addTask(new ResourceUnitWrapUpTask(this, agent, (Agent) unit));
				onReleaseUnit((T) agent, (Agent) unit);
			}
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		in.notifyCanAccept();
		return false;
	}
}
