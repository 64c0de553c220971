/*
 * Shows a red marker for an agent whose route to a destination was not found. It draws a circle at
 * the agent's position when show is called, a circle at the destination and a dotted line between
 * them. Shapes are built lazily by show and dropped by hide. setGroup moves any existing shapes
 * from the old group to the new one. update does nothing, so the markers stay fixed once drawn.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.libraries.modules.core.Animator;

import java.util.ArrayList;
import java.util.List;

public class PathNotFoundAnimator implements Animator {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so after deserialization shapes and group are null and the next show rebuilds the
	 * shapes.
	 */
	private final @MireMexCustomSerialization transient Agent agent;
	
	private final Point position;
	
	private @MireMexCustomSerialization transient ShapeGroup group;
	
	private @MireMexCustomSerialization transient List<Shape> shapes;
	
	PathNotFoundAnimator(Agent agent, Point destination) {
		this.agent = agent;
		this.position = destination;
	}

	@Override
	public void setGroup(ShapeGroup group) {
		// Reassigning the same group is a no-op, which avoids removing and re-adding the same
		// shapes.
		if (this.group == group) return;
		if (this.group != null && shapes != null) shapes.forEach(shape -> this.group.remove(shape));
		this.group = group;
		if (this.group != null && shapes != null) shapes.forEach(shape -> group.add(shape));
	}

	@Override
	public void update() {}

	public void show() {
		// Repeated calls do nothing while shapes exist; only a hide in between lets show rebuild
		// them at the agent's current position.
		if (shapes != null) return;
		shapes = new ArrayList<>();
		buildShapes();
		if (group != null) shapes.forEach(shape -> group.add(shape));
	}

	public void hide() {
		if (shapes == null) return;
		if (group != null) shapes.forEach(shape -> group.remove(shape));
		// Clearing the list is what lets the next show draw the shapes again.
		shapes = null;
	}
	
	private void buildShapes() {
		Agent owner = agent.getSpace();
		Point pos = agent.getXYZ();
		// Both circles use half the agent's width converted to pixels of its space; for example, a
		// 2 m wide agent gets circles of radius equal to 1 m in pixels.
		double radius = owner.toPixels(agent.getWidth(AgentConstants.METER) * 0.5, AgentConstants.METER);
		// add circle at initial agent position
		ShapeOval oval = new ShapeOval();
		oval.setPos(pos);
		oval.setLineColor(ColorConstants.RED);
		oval.setFillColor(null);
		oval.setRadius(radius);
		shapes.add(oval);
		// add circle at destination position
		oval = new ShapeOval();
		oval.setPos(position);
		oval.setLineColor(ColorConstants.RED);
		oval.setFillColor(null);
		oval.setRadius(radius);
		shapes.add(oval);
		// add line connecting both ovals
		ShapeLine line = new ShapeLine();
		line.setLineStyle(LineStyle.LINE_STYLE_DOTTED);
		line.setColor(ColorConstants.RED);
		line.setPos(pos);
		// Only x and y of the destination are used for the line's end, while its start takes the
		// agent's full position.
		line.setEndX(position.x);
		line.setEndY(position.y);
		shapes.add(line);
	}

}
