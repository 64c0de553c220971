/*
 * Snapshot of an agent's coordinates, yaw, pitch, level and time; the getters copy it into a Point
 * or Position.
 */
package com.miremex.engine;

import com.miremex.engine.markup.Level;

import java.io.Serializable;

public class AgentSpacePosition implements Serializable {
	private static final long serialVersionUID = -4042022606991151113L;
	double time = Double.NaN;
	double x, y, z, yaw, pitch;
	Level level;

	public Point getXYZ(final Point dest) {
		// A non-null dest is filled and returned, avoiding a new allocation.
		return dest != null ? 
				dest.setLocation(x, y, z) :
				new Point(x, y, z);
	}

	public Position getPosition(final Position dest) {
		return dest != null ? 
				dest.setPosition(x, y, z, yaw, pitch) :
				new Position(x, y, z, yaw, pitch);
	}
}
