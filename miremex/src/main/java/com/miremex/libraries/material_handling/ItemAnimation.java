package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeRectangle;

import java.awt.Color;

/**
 * The default look of a material item or a transporter: a rectangle of the agent's length and
 * width centred on its position, following the agent's size as it changes.
 */
class ItemAnimation extends ShapeRectangle {

	private static final long serialVersionUID = 1L;

	private final Agent agent;

	ItemAnimation(Agent agent) {
		super(false, 0, 0, 0, Color.darkGray, Color.lightGray, 1, 1, 1, LineStyle.LINE_STYLE_SOLID);
		this.agent = agent;
	}

	@Override
	public void updateDynamicProperties() {
		double length = agent.toPixels(agent.getLength(AgentConstants.METER), AgentConstants.METER);
		double width = agent.toPixels(agent.getWidth(AgentConstants.METER), AgentConstants.METER);
		setX(-length / 2);
		setY(-width / 2);
		setWidth(length);
		setHeight(width);
	}
}
