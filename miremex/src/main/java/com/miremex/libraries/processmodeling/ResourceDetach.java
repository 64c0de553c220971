/*
 * Detaches the moving units of each agent passing, then sends the agent on at once. In
 * ALL_FROM_SEIZES mode only the units of seizeBlocks count; otherwise null is passed so that all
 * held units count. The in port accepts only while the out port can send, and retryExit lets the
 * in port try again.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * The moving units the agent passing holds (all of them, or those taken by {@link #seizeBlocks})
 * are detached from it: they stay where they are.
 */
public class ResourceDetach<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** Which units are detached. */
	public enum DetachMode {
		ALL, ALL_FROM_SEIZES
	}

	public static final DetachMode ALL = DetachMode.ALL;
	public static final DetachMode ALL_FROM_SEIZES = DetachMode.ALL_FROM_SEIZES;

	public DetachMode detachMode = ALL;
	@SuppressWarnings("rawtypes")
	public Seize[] seizeBlocks = new Seize[0];

	public InPort<T> in = new InPort<>(this);
	@SuppressWarnings("rawtypes")
	public OutPort out = new OutPort<>(this);

	public ResourceDetach() {
	}

	public ResourceDetach(Engine engine, Agent owner, AgentList<? extends ResourceDetach<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean canAccept(InPort<?> port, Agent agent) {
		// A null agent asks whether the block can accept anything at all.
		return agent == null ? !out.isConnectedCannotAccept() : out.canSend(agent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void accept(InPort<?> port, Agent agent) {
		for (Agent unit : BlockLookups.heldUnits(agent, detachMode == ALL_FROM_SEIZES ? seizeBlocks : null)) {
			ResourceUnitExtension ext = unit.ext(BlockLookups.unitExtension);
			// Static units are skipped and keep their state.
			if (ext.getResourceType() != ResourceType.RESOURCE_STATIC)
				ext.setAttached((Agent) null);
		}
		out.send(agent);
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		// Returns false once the in port is told it may offer agents again.
		in.notifyCanAccept();
		return false;
	}
}
