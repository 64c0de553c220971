package com.miremex.libraries.modules.level_system;

import com.miremex.engine.markup.IPath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.LineString;

/**
 * A network path as the level system sees it: its line, the restricted areas it lies in or
 * crosses, and the points where it enters or leaves them.
 */
public class PathData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final IPath<?> path;
	private final LineString geometry;
	private final List<RestrictedAreaData> restrictedAreaData = new ArrayList<>();
	private final List<RestrictedAreaMovementIntersection> restrictedAreaIntersection = new ArrayList<>();

	public PathData(IPath<?> path, LineString geometry) {
		this.path = path;
		this.geometry = geometry;
	}

	public IPath<?> getPath() {
		return path;
	}

	/** The path as a line, in pixels. */
	public LineString getGeometry() {
		return geometry;
	}

	public List<RestrictedAreaData> getRestrictedAreaData() {
		return restrictedAreaData;
	}

	public List<RestrictedAreaMovementIntersection> getRestrictedAreaIntersection() {
		return restrictedAreaIntersection;
	}
}
