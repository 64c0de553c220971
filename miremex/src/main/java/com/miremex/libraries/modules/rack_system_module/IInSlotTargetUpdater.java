package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;

/**
 * Common interface for storage-side actionSet- move in slot to the point defined by p.
 *
 */
public interface IInSlotTargetUpdater {

	/**
	 * @param agent agent instance to move in slot
	 * @param p point defining position to move in slot
	 */
	void updateTarget(Agent agent, Point p);
}
