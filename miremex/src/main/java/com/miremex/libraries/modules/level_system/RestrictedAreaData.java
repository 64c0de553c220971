package com.miremex.libraries.modules.level_system;

import com.miremex.engine.markup.AreaNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * An area node with an access or speed restriction, as the level system sees it: its outline and
 * the paths that lie in it or cross it.
 */
public class RestrictedAreaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AreaNode<?> areaNode;
	private final Polygon geometry;
	private final List<PathData> pathData = new ArrayList<>();

	public RestrictedAreaData(AreaNode<?> areaNode, Polygon geometry) {
		this.areaNode = areaNode;
		this.geometry = geometry;
	}

	@SuppressWarnings("rawtypes")
	public AreaNode getAreaNode() {
		return areaNode;
	}

	/** The area as a polygon, in pixels. */
	public Polygon getGeometry() {
		return geometry;
	}

	/** The outline of the area. */
	public LineString getLineString() {
		return geometry.getExteriorRing();
	}

	/** The paths that lie in the area or cross it. */
	public List<PathData> getPathData() {
		return pathData;
	}
}
