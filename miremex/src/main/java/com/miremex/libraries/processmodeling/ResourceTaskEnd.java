package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;

/**
 * End of the flowchart of a resource unit's task: the unit coming in finishes its current task
 * (a downtime or the wrap-up after a release), goes to its home node when
 * {@link #moveToHomeLocation(Agent)} says so, and is free for its next task.
 */
public class ResourceTaskEnd<T extends Agent> extends DEBlock implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	public InPort<T> in = new InPort<>(this);

	private long count;

	public ResourceTaskEnd() {
	}

	public ResourceTaskEnd(Engine engine, Agent owner, AgentList<? extends ResourceTaskEnd<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Whether the unit returns to its home location. */
	public boolean moveToHomeLocation(T unit) {
		return true;
	}

	/** Code executed when the unit ends its task here; entity is the agent it worked for, if any. */
	public void onExit(T unit, Agent entity) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		T unit = (T) agent;
		count++;
		ResourceUnitExtension ext = unit.ext(BlockLookups.unitExtension);
		Agent entity = ext.getServicedEntity();
		if (moveToHomeLocation(unit) && ext.getHomeLocation() != null)
			unit.ext(ExtAgentWithSpatialMetrics.class).moveTo(ext.getHomeLocation(), null);
		ResourceUnitTask task = ext.currentTask();
		if (task != null)
			task.finish();
		onExit(unit, entity);
	}

	/** Number of units that ended their task here. */
	public long count() {
		return count;
	}

	public Release get_Release() {
		return getOwner() instanceof Release ? (Release) getOwner() : null;
	}

	public RackPick get_RackPick() {
		return getOwner() instanceof RackPick ? (RackPick) getOwner() : null;
	}

	public RackStore get_RackStore() {
		return getOwner() instanceof RackStore ? (RackStore) getOwner() : null;
	}

	public Assembler get_Assembler() {
		return getOwner() instanceof Assembler ? (Assembler) getOwner() : null;
	}

	public Downtime get_Downtime() {
		return getOwner() instanceof Downtime ? (Downtime) getOwner() : null;
	}

	public Service get_Service() {
		return getOwner() instanceof Service ? (Service) getOwner() : null;
	}

	public PMLSettings get_PMLSettings() {
		return getOwner() instanceof PMLSettings ? (PMLSettings) getOwner() : null;
	}
}
