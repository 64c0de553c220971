/*
 * Describes a point on a conveyor as a distance along it, optionally with a travel direction, and
 * answers network, level and space queries by passing them to that conveyor. The offset is kept
 * twice, as a double and as a whole count of nanometers, and each constructor derives the form it
 * was not given from the other. Equality and hashing use only the conveyor and the double offset.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.routing.PathMovementDirection;

import java.util.Objects;

public class LocationConveyorOffset implements ILocation {

	public LocationConveyorOffset(ConveyorPath conveyor, long offsetNm) {
		this(conveyor, offsetNm, null);
	}

	/**
	 * A null conveyor throws NullPointerException before any field is set. Here the nanometer
	 * count is the source and the double is computed from it through MHLUtils.
	 */
	public LocationConveyorOffset(ConveyorPath conveyor, long offsetNm, PathMovementDirection movementDirection) {
		Objects.requireNonNull(conveyor);
		this.conveyor = conveyor;
		this.offset = MHLUtils.fromNanometers(offsetNm);
		this.movementDirection = movementDirection;
		this.offsetNm = offsetNm;
	}
	
	public LocationConveyorOffset(ConveyorPath conveyor, double offset) {
		this(conveyor, offset, null);
	}
	
	/**
	 * This is the reverse of the long constructor. The double is stored as given and the nanometer
	 * count is derived from it.
	 */
	public LocationConveyorOffset(ConveyorPath conveyor, double offset, PathMovementDirection movementDirection) {
		Objects.requireNonNull(conveyor);
		this.conveyor = conveyor;
		this.offset = offset;
		this.movementDirection = movementDirection;
		this.offsetNm = MHLUtils.toNanometers(offset);
	}

	public ConveyorPath getConveyor() {
		return conveyor;
	}

	public double getOffset() {
		return offset;
	}
	
	public long getOffsetNm() {
		return offsetNm;
	}

	public PathMovementDirection getMovementDirection() {
		return this.movementDirection;
	}
	
	@Override
	public INetwork getNetwork() {
		return (INetwork) conveyor.getNetwork();
	}
	
	@Override
	public Level getLevel() {
		return conveyor.getLevel();
	}
	
	@Override
	public Agent getSpace() {
		return conveyor.getSpace();
	}
	
	@Override
	public LocationType getType() {
		return LocationType.LOCATION_CONVEYOR_OFFSET;
	}

	/**
	 * Direction and offsetNm are left out of the hash, matching equals. Two locations that differ
	 * only in direction therefore collide here and also compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(offset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((conveyor == null) ? 0 : conveyor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LocationConveyorOffset))
			return false;
		LocationConveyorOffset other = (LocationConveyorOffset) obj;
		// Comparing the doubles bit by bit treats NaN as equal to NaN and 0.0 as different from
		// -0.0, unlike ==.
		if (Double.doubleToLongBits(offset) != Double.doubleToLongBits(other.offset))
			return false;
		if (conveyor == null) {
			if (other.conveyor != null)
				return false;
		} else if (!conveyor.equals(other.conveyor))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName())
				.append("{conveyor=").append(conveyor.getFullName())
				.append(", offset=").append(offset)
				.append("}")
				.toString();
	}
	
	@Override
	public String toUserFriendlyString() {
		// The offset is rounded to two decimals here, while toString prints it at full precision.
		return String.format("{ conveyor = %s, offset = %.2f }", conveyor.getFullName(), offset);
	}

	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so default Java serialization skips the conveyor.
	 */
	@MireMexCustomSerialization
	private final transient ConveyorPath conveyor;
	private final double offset;
	private final long offsetNm;
	private final PathMovementDirection movementDirection;
}
