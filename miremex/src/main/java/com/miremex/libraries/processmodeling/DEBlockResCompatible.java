package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

/**
 * Base class of the blocks an agent may pass while it holds resource units (see
 * {@link ResourceCompatibleBlock}).
 */
public abstract class DEBlockResCompatible extends DEBlock {

	private static final long serialVersionUID = 1L;

	public DEBlockResCompatible() {
	}

	public DEBlockResCompatible(Engine engine, Agent owner, AgentList<?> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** The Service block this block is embedded in, or null; likewise for the blocks below. */
	@SuppressWarnings("rawtypes")
	public Service get_Service() {
		return getOwner() instanceof Service ? (Service) getOwner() : null;
	}

	@SuppressWarnings("rawtypes")
	public RackPick get_RackPick() {
		return getOwner() instanceof RackPick ? (RackPick) getOwner() : null;
	}

	@SuppressWarnings("rawtypes")
	public RackStore get_RackStore() {
		return getOwner() instanceof RackStore ? (RackStore) getOwner() : null;
	}

	@SuppressWarnings("rawtypes")
	public Assembler get_Assembler() {
		return getOwner() instanceof Assembler ? (Assembler) getOwner() : null;
	}

	@SuppressWarnings("rawtypes")
	public Downtime get_Downtime() {
		return getOwner() instanceof Downtime ? (Downtime) getOwner() : null;
	}

	@SuppressWarnings("rawtypes")
	public PMLSettings get_PMLSettings() {
		return getOwner() instanceof PMLSettings ? (PMLSettings) getOwner() : null;
	}
}
