/*
 * Builds the lime route overlay once, at construction. First it adds one line or pair of lines per
 * movement. Then it adds a numbered dot for each movement, and a last dot at the target location
 * labelled with the movement count. Shapes are collected into one ShapeAnimator per Level, tied to
 * the shape group of that level's space, and show and hide act on all of them. Because every line
 * is added before any dot, lines come before markers in each animator.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.RouteData;

import java.awt.Font;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class RouteDataAnimator implements Serializable {
	private static final long serialVersionUID = 1L;
	
	protected final RouteData routeData;
	/**
	 * Insertion order keeps levels in the order the route first reaches them, and show and hide
	 * follow that order.
	 */
	private Map<Level, ShapeAnimator> shapeAnimators = new LinkedHashMap<>();
	
	public RouteDataAnimator(RouteData routeData) {
		this.routeData = routeData;
		// Runs from the constructor, so subclass overrides of the protected add methods run before
		// the subclass's own fields are initialized.
		addRouteAnimation();
	}

	/**
	 * Returns current route data
	 */
	public RouteData getRouteData() {
		return routeData;
	}
	
	/**
	 * Shows animation line for route
	 */
	public void show() {
		shapeAnimators.forEach((level, a) -> a.show());
	}
	
	/**
	 * Hides animation line for route
	 */
	public void hide() {
		shapeAnimators.forEach((level, a) -> a.hide());
	}

	private void addRouteAnimation() {

		// An empty route creates no animators, so show and hide do nothing. It also avoids calling
		// getLastMovement with no movements.
		if (routeData.isEmpty()) {
			return;
		}

		for (int i = 0; i < routeData.size(); i++) {
			IMovement movement = routeData.getMovement(i);
			addMovementLine(movement, i);
		}

		for (int i = 0; i < routeData.size(); i++) {
			IMovement movement = routeData.getMovement(i);
			addMovementInfo(movement, i);
		}

		Position position = routeData.getTargetLocation().getPosition();
		// The label is size(). For example, 3 movements give labels 0, 1 and 2, then 3 at the
		// final target.
		addInfo(routeData.getLastMovement().getLevel(), position, routeData.size());
	}

	protected void addMovementLine(IMovement movement, int index) {
		// Movement types other than PLAIN and PATH draw nothing.
		switch (movement.getType()) {
		case PLAIN:
			addMovementLine((PlainMovement)movement, index);
			break;
		case PATH:
			addMovementLine((PathMovement)movement, index);
			break;
		default:
			break;
		}
	}

	protected void addMovementLine(PathMovement movement, int index) {
		ShapeAnimator anim = getShapeAnimator(movement.getLevel());
		// Without a markup Path, the route is drawn as two straight pieces through the point at
		// half the distance, in metres. For example, a 10 m movement is sampled at 0, 5 and 10, so
		// a bend is shown only at its midpoint.
		if(movement.getPath() == null || !(movement.getPath() instanceof Path)) {
			Point start = movement.getLocationAtOffset(0d, AgentConstants.METER).getPosition();
			Point middle = movement.getLocationAtOffset(0.5d * movement.distance(AgentConstants.METER), AgentConstants.METER).getPosition();
			Point end = movement.getLocationAtOffset(movement.distance(AgentConstants.METER), AgentConstants.METER).getPosition();

			ShapeLine line = new ShapeLine();
			line.setColor(ColorConstants.LIME);
			line.setLineStyle(LineStyle.LINE_STYLE_SOLID);
			line.setPos(start.x, start.y);
			line.setDx(middle.x - start.x);
			line.setDy(middle.y - start.y);
			line.setZ(start.z);
			line.setEndZ(middle.z);
			anim.addShape(line);

			line = new ShapeLine();
			line.setColor(ColorConstants.LIME);
			line.setLineStyle(LineStyle.LINE_STYLE_SOLID);
			line.setPos(middle.x, middle.y);
			line.setDx(end.x - middle.x);
			line.setDy(end.y - middle.y);
			line.setZ(middle.z);
			line.setEndZ(end.z);
			anim.addShape(line);
		} else {
			Path path = (Path)movement.getPath();
			// One line per markup segment, with start and end z taken from the segment.
			for(int i = 0; i < path.getSegmentCount(); i++) {
				ShapeLine line = segmentLine(path.getSegment(i));
				line.setColor(ColorConstants.LIME);
				line.setLineStyle(LineStyle.LINE_STYLE_SOLID);
				anim.addShape(line);
			}
		}
	}

	private ShapeLine segmentLine(MarkupSegment segment) {
		ShapeLine line = new ShapeLine();
		Point start = segment.getStart(new Point());
		Point end = segment.getEnd(new Point());
		// Uses absolute end coordinates here, while the midpoint branch above uses dx and dy
		// offsets.
		line.setX(start.x);
		line.setY(start.y);
		line.setEndX(end.x);
		line.setEndY(end.y);
		line.setZ(start.z);
		line.setEndZ(end.z);
		return line;
	}

	protected void addMovementLine(PlainMovement plainMovement, int index) {

		ShapeAnimator anim = getShapeAnimator(plainMovement.getLevel());

		Point position = plainMovement.getSource();

		ShapeLine line = new ShapeLine();
		line.setColor(ColorConstants.LIME);
		line.setLineStyle(LineStyle.LINE_STYLE_SOLID);

		line.setPos(position.x, position.y);

		position = plainMovement.getTarget();

		line.setEndX(position.x);
		line.setEndY(position.y);

		// z is taken from the level height, and no end z is set.
		line.setZ(plainMovement.getLevel().getZ());

		anim.addShape(line);
	}

	protected void addMovementInfo(IMovement movement, int index) {
		switch (movement.getType()) {
		case PLAIN:
			addMovementInfo((PlainMovement)movement, index);
			break;
		case PATH:
			addMovementInfo((PathMovement)movement, index);
			break;
		default:
			break;
		}
	}

	protected void addMovementInfo(PathMovement pathMovement, int index) {
		// Path movements are marked at their start point.
		Position position = pathMovement.getLocationAtOffset(0d, AgentConstants.METER).getPosition();
		addInfo(pathMovement.getLevel(), position, index);
	}

	protected void addMovementInfo(PlainMovement plainMovement, int index) {
		Point position = plainMovement.getTarget();
		// Plain movements are marked at their target instead. The z of the returned Point is set
		// to half a unit above the level.
		position.z = plainMovement.getLevel().getZ() + 0.5d;
		addInfo(plainMovement.getLevel(), position, index);
	}

	protected void addInfo(Level level, Point point, int index) {

		ShapeAnimator anim = getShapeAnimator(level);

		ShapeOval oval = new ShapeOval();
		oval.setFillColor(ColorConstants.LIME);
		oval.setPos(point.x, point.y, point.z);
		// The dot has radius 2. The label sits 2 units lower in y and 0.5 higher in z, using style
		// 0 (plain) at size 3.
		oval.setRadius(2d);
		oval.setLineColor(null);

		anim.addShape(oval);

		ShapeText shapeText = new ShapeText();
		shapeText.setText(index);
		shapeText.setPos(point.x, point.y - 2d, point.z + 0.5d);
		shapeText.setFont(new Font("Arial", 0, 3));
		shapeText.setAlignment(TextAlignment.ALIGNMENT_CENTER);

		anim.addShape(shapeText);
	}

	protected ShapeAnimator getShapeAnimator(Level level) {
		// The group is looked up on every call, but the animator is created only the first time a
		// level is seen, bound to that level's space group.
		final var group = AnimatorShapeGroups.getShapeGroup(level.getSpace());
		return shapeAnimators.computeIfAbsent(level, k ->
				new ShapeAnimator().setShapeGroup(group));
	}
}
