package com.miremex.engine.presentation;

import com.miremex.engine.Agent;

/**
 * The presentation of one agent of an agent group ({@link ShapeAgentGroup_xjal}): the agent drawn
 * at its own position in the space of the group's agent, scaled to that space.
 */
class GroupedAgentPresentation extends ShapeEmbeddedObjectPresentation implements AuxiliaryEmbeddedObjectPresentation {

	private static final long serialVersionUID = 5218735419612730931L;

	GroupedAgentPresentation(Agent presentable, Agent agent) {
		super(presentable, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0, 0, true, true, agent);
	}
}
