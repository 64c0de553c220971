package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

/**
 * Generic interface to control actionSet program.
 *
 */
public interface IProgramInfo {

	/**
	 * Sets cell, agent moves to in actionSet
	 *
	 * @param cell reference to cell to move in actionSet
	 */
	void setTarget(CellPointer cell);

	/**
	 * Get an actionSet-driven agent
	 *
	 * @return actionSet driven agent
	 */
	Agent getAgent();
}
