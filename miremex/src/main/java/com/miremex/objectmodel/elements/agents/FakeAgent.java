package com.miremex.objectmodel.elements.agents;

import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The palette's agent item while it is dragged onto an agent type: a placeholder with a location
 * and a label, never part of a model. Dropping it starts the new agent wizard, which creates a
 * population of a new or existing agent type where it was dropped.
 */
public class FakeAgent extends AbstractGraphicalElement {

	public FakeAgent() {
		super();
	}

	/**
	 * @return whether the drop may only create an agent type (no population in the agent type it is
	 *         dropped on)
	 */
	public boolean isAgentTypeOnly() {
		return false;
	}

	/**
	 * @return what the new agent type is used for in the flowcharts: the wizard's default type
	 */
	public FlowChartsUsage getFlowChartsUsage() {
		return FlowChartsUsage.ENTITY;
	}
}
