package com.miremex.libraries.pedestrian;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.QueueSerpentine;

import java.io.Serializable;

/**
 * A serpentine queue of the markup as a conveyor carries pedestrians along it: its path, its
 * width, its start and end, and the line across its start where pedestrians join it.
 */
final class QueuePathPmValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedLevel_xjal level;
	private final QueueSerpentine markup;
	private transient Path path;

	QueuePathPmValue(PedLevel_xjal level, QueueSerpentine markup) {
		this.level = level;
		this.markup = markup;
	}

	PedLevel_xjal getPedLevel() {
		return level;
	}

	/** The path along the queue's segments, made at the first request. */
	Path getPath() {
		if (path == null) {
			path = new Path();
			path.setOwner(level.markup.getSpace());
			for (int i = 0; i < markup.getSegmentCount(); i++) {
				MarkupSegment s = markup.getSegment(i);
				path.addSegment(new MarkupSegmentLine(s.getStartX(), s.getStartY(), s.getStartZ(), s.getEndX(), s.getEndY(), s.getEndZ()));
			}
			path.initializeInternal();
		}
		return path;
	}

	double getWidth(LengthUnits units) {
		return level.toLengthUnits(markup.getWidth(), units);
	}

	Point getStartPoint() {
		return markup.getStartPoint();
	}

	Point getEndPoint() {
		return markup.getEndPoint();
	}

	LevelNode getStartArea() {
		return new LevelNode(level, getStartPoint());
	}

	LevelNode getEndArea() {
		return new LevelNode(level, getEndPoint());
	}

	/** The line across the start of the queue, as wide as the queue. */
	SerpentineNode getSerpentineNode() {
		MarkupSegment first = markup.getSegment(0);
		double dx = first.getEndX() - first.getStartX(), dy = first.getEndY() - first.getStartY(), d = Math.hypot(dx, dy);
		double half = markup.getWidth() / 2;
		double nx = d == 0 ? 0 : -dy / d * half, ny = d == 0 ? half : dx / d * half;
		Point s = getStartPoint();
		return new SerpentineNode(level, new LineSegment2D(s.x + nx, s.y + ny, s.x - nx, s.y - ny));
	}
}
