package com.miremex.libraries.modules.level_system;

import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Envelope;

/**
 * What the level system computes once for a level: its bounds, the free space constraints, and
 * the paths and restricted areas with the links between them.
 */
public class LevelData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Level level;
	private final Envelope envelope;
	private final List<Constraint> constraints;
	private final List<PathData> pathData;
	private final List<RestrictedAreaData> restrictedAreaData;

	public LevelData(Level level, Envelope envelope, List<Constraint> constraints, List<PathData> pathData,
			List<RestrictedAreaData> restrictedAreaData) {
		this.level = level;
		this.envelope = envelope;
		this.constraints = constraints;
		this.pathData = pathData;
		this.restrictedAreaData = restrictedAreaData;
	}

	public Level getLevel() {
		return level;
	}

	/** The bounds of the level with the bounding offset. */
	public Envelope getEnvelope() {
		return envelope;
	}

	public List<Constraint> getConstraints() {
		return Collections.unmodifiableList(constraints);
	}

	public List<PathData> getAllPathData() {
		return Collections.unmodifiableList(pathData);
	}

	public List<RestrictedAreaData> getAllRestrictedAreaData() {
		return Collections.unmodifiableList(restrictedAreaData);
	}

	/** The data of the path, or null when the path is not on this level. */
	public PathData getPathData(IPath<?> path) {
		for (PathData d : pathData)
			if (d.getPath() == path)
				return d;
		return null;
	}

	/** The data of the area node, or null when it is no restricted area of this level. */
	public RestrictedAreaData getRestrictedAreaData(AreaNode<?> node) {
		for (RestrictedAreaData d : restrictedAreaData)
			if (d.getAreaNode() == node)
				return d;
		return null;
	}
}
