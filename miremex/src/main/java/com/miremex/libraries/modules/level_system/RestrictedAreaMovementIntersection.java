package com.miremex.libraries.modules.level_system;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PathMovement;

import java.io.Serializable;

/**
 * A point where a movement crosses the outline of a restricted area: how far along the movement
 * it lies and whether the movement enters or leaves the area there.
 */
public class RestrictedAreaMovementIntersection implements Serializable {

	private static final long serialVersionUID = 1L;

	private final RestrictedAreaData restrictedAreaData;
	private final IMovement movement;
	private final double offset;
	private final LengthUnits offsetUnits;
	private final RestrictedAreaIntersectionType type;

	public RestrictedAreaMovementIntersection(RestrictedAreaData restrictedAreaData, IMovement movement, double offset,
			LengthUnits offsetUnits, RestrictedAreaIntersectionType type) {
		this.restrictedAreaData = restrictedAreaData;
		this.movement = movement;
		this.offset = offset;
		this.offsetUnits = offsetUnits;
		this.type = type;
	}

	public RestrictedAreaData getRestrictedAreaData() {
		return restrictedAreaData;
	}

	public IMovement getMovement() {
		return movement;
	}

	/** The path of a movement along a path, else null. */
	public IPath<?> getPath() {
		return movement instanceof PathMovement ? ((PathMovement) movement).getPath() : null;
	}

	/** The distance from the start of the movement to the crossing, in the given units. */
	public double getOffset(LengthUnits units) {
		return offsetUnits.convertTo(offset, units);
	}

	/** The location of the crossing on the movement. */
	public IRouteLocation getRouteLocation() {
		return movement.getLocationAtOffset(offset, offsetUnits);
	}

	public RestrictedAreaIntersectionType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + " " + restrictedAreaData.getAreaNode() + " at " + offset + " " + offsetUnits;
	}

	/**
	 * The type for a transporter that moves the movement in reverse: entering and exiting swap.
	 */
	public RestrictedAreaIntersectionType getType(boolean reversed) {
		return reversed ? type.inverse() : type;
	}
}
