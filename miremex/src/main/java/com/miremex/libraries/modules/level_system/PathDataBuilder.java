package com.miremex.libraries.modules.level_system;

import com.miremex.engine.markup.IMarkupSegment;
import com.miremex.engine.markup.IPath;
import com.miremex.libraries.modules.core.JTSUtils;

import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * Makes the {@link PathData} of network paths: the line of each path, with curved segments
 * flattened into short straight pieces.
 */
class PathDataBuilder {

	/** Largest distance, in pixels, between a curved segment and the straight pieces replacing it. */
	private static final double FLATNESS = 0.1;

	private double extrapolationDistance;
	private final List<IPath<?>> paths = new ArrayList<>();

	/**
	 * The distance by which the level data builder extends path ends when it looks for their
	 * crossings with restricted areas. It does that on copies: the path data made here keep the
	 * original line, so the distance does not change them.
	 */
	PathDataBuilder setExtrapolationDistance(double extrapolationDistance) {
		this.extrapolationDistance = extrapolationDistance;
		return this;
	}

	PathDataBuilder addPaths(Collection<? extends IPath<?>> paths) {
		this.paths.addAll(paths);
		return this;
	}

	List<PathData> build() {
		List<PathData> result = new ArrayList<>(paths.size());
		for (IPath<?> path : paths)
			result.add(new PathData(path, JTSUtils.FACTORY.createLineString(coordinates(path))));
		return result;
	}

	private static Coordinate[] coordinates(IPath<?> path) {
		Path2D.Double shape = new Path2D.Double();
		for (int i = 0; i < path.getSegmentCount(); i++) {
			IMarkupSegment segment = path.getSegment(i);
			if (i == 0) {
				com.miremex.engine.Point start = segment.getStart(null);
				shape.moveTo(start.x, start.y);
			}
			segment.addTo(shape);
		}
		List<Coordinate> coords = new ArrayList<>();
		double[] c = new double[6];
		for (PathIterator it = shape.getPathIterator(null, FLATNESS); !it.isDone(); it.next()) {
			it.currentSegment(c);
			Coordinate next = new Coordinate(c[0], c[1]);
			if (coords.isEmpty() || !coords.get(coords.size() - 1).equals2D(next))
				coords.add(next);
		}
		if (coords.size() == 1)
			coords.add(new Coordinate(coords.get(0)));
		return coords.toArray(new Coordinate[0]);
	}
}
