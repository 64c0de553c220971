/*
 * Keeps a point together with the space, level and network it belongs to; the public constructors
 * derive the missing context from a space, a level or a network, and all of them end in one
 * private constructor. Only the point is required; space, level and network may each be null, and
 * equality compares them by identity and the point by value.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Location given by a point in a space, optionally on a level or in a network of that space.
 */
public class LocationXYZ implements ILocation {

	public LocationXYZ(Agent space, Point xyz) {
		this(space, null, null, xyz);
	}

	/**
	 * The space is that of the level.
	 */
	public LocationXYZ(Level level, Point xyz) {
		this(level.getSpace(), level, null, xyz);
	}

	/**
	 * The space is that of the network, and so is the level where the network lies on one.
	 */
	public LocationXYZ(INetwork network, Point xyz) {
		// A network that implements HasLevel supplies its level; for any other network the level
		// stays null while the space still comes from the network.
		this(network.getSpace(), network instanceof HasLevel ? ((HasLevel) network).getLevel() : null, network, xyz);
	}

	private LocationXYZ(Agent space, Level level, INetwork network, Point xyz) {
		// The point is the one field that every method reads without a null check, so it is
		// required here.
		Objects.requireNonNull(xyz);
		this.space = space;
		this.level = level;
		this.network = network;
		this.xyz = xyz;
	}

	public Point getXYZ() {
		return xyz;
	}

	@Override
	public INetwork getNetwork() {
		return network;
	}

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	public Agent getSpace() {
		return space;
	}

	@Override
	public LocationType getType() {
		return LocationType.LOCATION_XYZ;
	}

	@Override
	public int hashCode() {
		return Objects.hash(space, level, network, xyz);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LocationXYZ))
			return false;
		LocationXYZ other = (LocationXYZ) obj;
		// Context by identity, point by value; hashCode combines the same four fields, so equal
		// locations hash alike.
		return space == other.space && level == other.level && network == other.network && xyz.equals(other.xyz);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{space=" + (space == null ? null : space.getFullName()) + ", point=" + xyz + "}";
	}

	@Override
	public String toUserFriendlyString() {
		return String.format("{ space = %s, level = %s, point = { %.2f, %.2f, %.2f } }",
				space == null ? "null" : space.getFullName(), level == null ? "null" : level.getName(), xyz.x, xyz.y, xyz.z);
	}

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Agent space;
	@MireMexCustomSerialization
	private final transient Level level;
	@MireMexCustomSerialization
	private final transient INetwork network;
	private final Point xyz;
}
