package com.miremex.libraries.modules.level_system;

import com.miremex.engine.markup.AreaNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.polygonize.Polygonizer;

/**
 * Makes the {@link RestrictedAreaData} of the restricted area nodes. The outline of an area is
 * taken from the (optimized) constraints that carry the area node as user object, so the area
 * matches the free space the mesh is built on; without such constraints it is the node's own
 * outline.
 */
class RestrictedAreaDataBuilder {

	private final List<AreaNode<?>> areaNodes = new ArrayList<>();
	private final List<Constraint> constraints = new ArrayList<>();

	RestrictedAreaDataBuilder addAreaNodes(Collection<? extends AreaNode<?>> areaNodes) {
		this.areaNodes.addAll(areaNodes);
		return this;
	}

	RestrictedAreaDataBuilder addConstraints(Collection<? extends Constraint> constraints) {
		this.constraints.addAll(constraints);
		return this;
	}

	List<RestrictedAreaData> build() {
		List<RestrictedAreaData> result = new ArrayList<>(areaNodes.size());
		for (AreaNode<?> node : areaNodes)
			result.add(new RestrictedAreaData(node, geometry(node)));
		return result;
	}

	@SuppressWarnings("unchecked")
	private Polygon geometry(AreaNode<?> node) {
		Polygonizer polygonizer = new Polygonizer();
		boolean any = false;
		for (Constraint c : constraints)
			if (c.getUserObjects().contains(node)) {
				polygonizer.add((Geometry) c.getGeometry());
				any = true;
			}
		Polygon best = null;
		if (any)
			for (Polygon p : (Collection<Polygon>) polygonizer.getPolygons())
				if (best == null || p.getArea() > best.getArea())
					best = p;
		return best != null ? best : ConstraintBuilder.outline(node);
	}
}
