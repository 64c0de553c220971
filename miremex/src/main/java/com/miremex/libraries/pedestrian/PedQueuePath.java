package com.miremex.libraries.pedestrian;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.QueuePath;

import java.io.Serializable;

/**
 * A queue path of the markup as pedestrians line up along it, offsets in meters from its start.
 * A path that extends to the free space goes on past its end in the direction of its last
 * segment, for as many pedestrians as come.
 */
final class PedQueuePath implements Serializable {

	private static final long serialVersionUID = 1L;

	private final PedLevel_xjal level;
	private final QueuePath markup;
	private boolean extended;

	PedQueuePath(PedLevel_xjal level, QueuePath markup) {
		this.level = level;
		this.markup = markup;
	}

	PedLevel_xjal getLevel() {
		return level;
	}

	/** The path extends to the free space of the level past its end. */
	void addLevel(PedLevel_xjal level) {
		extended = true;
	}

	/** The length in meters; infinite with the extension, when the path has one. */
	double getLength(boolean withExtension) {
		if (withExtension && extended)
			return Double.POSITIVE_INFINITY;
		return level.toLengthUnits(markup.length(), LengthUnits.METER);
	}

	/** The point the offset (meters) along the path, past the end along its last segment when extended, else at the end. */
	Point getPointAt(double offset) {
		double at = level.toPixels(offset, LengthUnits.METER);
		double length = markup.length();
		if (at <= length)
			return markup.getPositionAtOffset(Math.max(at, 0), new Position());
		Position end = markup.getPositionAtOffset(length, new Position());
		if (!extended)
			return end;
		Position before = markup.getPositionAtOffset(Math.max(length - 1, 0), new Position());
		double dx = end.x - before.x, dy = end.y - before.y, d = Math.hypot(dx, dy);
		if (d == 0)
			return end;
		return new Point(end.x + dx / d * (at - length), end.y + dy / d * (at - length), end.z);
	}
}
