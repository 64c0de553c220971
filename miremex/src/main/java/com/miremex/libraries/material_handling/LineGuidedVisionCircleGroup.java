package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.routing.RouteData;
import com.miremex.libraries.modules.core.IIntersectableShape;
import com.miremex.libraries.modules.core.IIntersectableShapePrimitive;
import com.miremex.libraries.modules.core.IShapeIntersector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static com.miremex.engine.AgentConstants.METER;

/**
 * The vision of a line-guided transporter as a row of equal circles ahead of it: along its heading,
 * or along its route. It intersects a shape when any of its circles does.
 */
class LineGuidedVisionCircleGroup implements IIntersectableShape, Iterable<LineGuidedVisionCircle> {

	private static final long serialVersionUID = 1L;

	private final List<LineGuidedVisionCircle> circles = new ArrayList<>();
	private double radius;

	/**
	 * Circles at the given offsets (pixels) ahead of the position, along its rotation.
	 */
	void setCircles(Position position, double[] offsets, double radius) {
		circles.clear();
		this.radius = radius;
		double cos = Math.cos(position.rotation);
		double sin = Math.sin(position.rotation);
		for (double offset : offsets) {
			circles.add(new LineGuidedVisionCircle(position.x + offset * cos, position.y + offset * sin, radius));
		}
	}

	/**
	 * Circles at the given distances (meters) along the route.
	 */
	void setCirclesAlongRoute(RouteData route, double[] offsets, double radius, double pixelsPerMeter) {
		circles.clear();
		this.radius = radius;
		for (double offset : offsets) {
			Point p = route.getLocationAtOffset(offset, METER).getPosition();
			circles.add(new LineGuidedVisionCircle(p.x, p.y, radius));
		}
	}

	double getRadius() {
		return radius;
	}

	int getCircleCount() {
		return circles.size();
	}

	/**
	 * Direction from the first circle to the last.
	 */
	double getHeading() {
		Point first = circles.get(0).getPosition();
		Point last = circles.get(circles.size() - 1).getPosition();
		return Math.atan2(last.y - first.y, last.x - first.x);
	}

	/**
	 * The circle that holds every circle of the group, null when the group is empty.
	 */
	LineGuidedVisionCircle getCircle() {
		if (circles.isEmpty()) {
			return null;
		}
		Point first = circles.get(0).getPosition();
		Point last = circles.get(circles.size() - 1).getPosition();
		double halfSpan = first.distance2D(last) / 2;
		return new LineGuidedVisionCircle((first.x + last.x) / 2, (first.y + last.y) / 2, halfSpan + radius);
	}

	/**
	 * The middle circle of the row, null when the group is empty.
	 */
	LineGuidedVisionCircle getCenterCircle() {
		return circles.isEmpty() ? null : circles.get(circles.size() / 2);
	}

	@Override
	public Iterator<LineGuidedVisionCircle> iterator() {
		return circles.iterator();
	}

	@Override
	public Collection<IIntersectableShapePrimitive> getPrimitives() {
		return Collections.unmodifiableList(circles);
	}

	@Override
	public boolean intersectPrimitive(IIntersectableShapePrimitive b) {
		for (LineGuidedVisionCircle circle : circles) {
			if (circle.intersectPrimitive(b)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IShapeIntersector getIntersector() {
		return PointCalculator.getInstance();
	}
}
