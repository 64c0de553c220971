package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Point;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Obstacle;
import com.miremex.engine.markup.PolygonalNode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.libraries.modules.core.JTSUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

/**
 * Turns the markup of a level into constraints: one a side of each obstacle, each side of the
 * outline of each area node, and one a level gate. Each constraint keeps the markup it comes from
 * as its user object.
 */
class ConstraintBuilder {

	private final List<Constraint> constraints = new ArrayList<>();

	ConstraintBuilder addObstacles(Collection<? extends Obstacle> obstacles) {
		for (Obstacle o : obstacles)
			add(o.getP1(), o.getP2(), o);
		return this;
	}

	ConstraintBuilder addAreaNodes(Collection<? extends AreaNode<?>> areaNodes) {
		for (AreaNode<?> node : areaNodes) {
			Coordinate[] ring = outline(node).getExteriorRing().getCoordinates();
			for (int i = 1; i < ring.length; i++)
				add(JTSUtils.createPoint(ring[i - 1]), JTSUtils.createPoint(ring[i]), node);
		}
		return this;
	}

	ConstraintBuilder addLevelGate(LevelGate gate) {
		add(gate.getLeft(), gate.getRight(), gate);
		return this;
	}

	List<Constraint> build() {
		return new ArrayList<>(constraints);
	}

	/** The outline of a polygonal or rectangular area node. */
	static Polygon outline(AreaNode<?> node) {
		if (node instanceof PolygonalNode)
			return JTSUtils.createPolygon((PolygonalNode<?>) node);
		return JTSUtils.createPolygon((RectangularNode<?>) node);
	}

	private void add(Point a, Point b, Object userObject) {
		Constraint c = new Constraint(new Point(a.x, a.y, a.z), new Point(b.x, b.y, b.z));
		c.addUserObject(userObject);
		constraints.add(c);
	}
}
