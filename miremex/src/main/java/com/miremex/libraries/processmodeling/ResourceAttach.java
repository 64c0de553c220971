package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * The moving units the agent passing holds (all of them, or those taken by {@link #seizeBlocks})
 * are attached to it: they move with the agent until they are detached or released.
 */
public class ResourceAttach<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** Which units are attached. */
	public enum AttachMode {
		ALL, ALL_FROM_SEIZES
	}

	public static final AttachMode ALL = AttachMode.ALL;
	public static final AttachMode ALL_FROM_SEIZES = AttachMode.ALL_FROM_SEIZES;

	public AttachMode attachMode = ALL;
	@SuppressWarnings("rawtypes")
	public Seize[] seizeBlocks = new Seize[0];

	public InPort<T> in = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	public ResourceAttach() {
	}

	public ResourceAttach(Engine engine, Agent owner, AgentList<? extends ResourceAttach<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend((T) agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		for (Agent unit : BlockLookups.heldUnits(agent, attachMode == ALL_FROM_SEIZES ? seizeBlocks : null)) {
			ResourceUnitExtension ext = unit.ext(BlockLookups.unitExtension);
			if (ext.getResourceType() != ResourceType.RESOURCE_STATIC)
				ext.setAttached(agent);
		}
		out.send((T) agent);
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		in.notifyCanAccept();
		return false;
	}
}
