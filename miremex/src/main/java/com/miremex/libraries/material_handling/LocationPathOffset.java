/*
 * Describes a point on a path as a distance along it plus an optional movement direction, and
 * answers network, level and space queries through the path. Unlike the conveyor location,
 * direction takes part in equals and hashCode, so the same path and offset with different
 * directions are distinct keys. The path must be non-null and is excluded from default
 * serialization.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.PathMovementDirection;

import java.util.Objects;

public class LocationPathOffset implements ILocation {

	public LocationPathOffset(Path path, double offset, PathMovementDirection movementDirection) {
		Objects.requireNonNull(path);
		this.path = path;
		this.offset = offset;
		this.movementDirection = movementDirection;
	}
	
	public Path getPath() {
		return this.path;
	}
	
	public double getOffset() {
		return this.offset;
	}
	
	/**
	 * Package-private, unlike the other getters, so only code in this package can read the
	 * direction.
	 */
	PathMovementDirection getMovementDirection() {
		return this.movementDirection;
	}
	
	@Override
	public INetwork getNetwork() {
		return (INetwork) path.getNetwork();
	}
	
	@Override
	public Level getLevel() {
		return path.getLevel();
	}

	@Override
	public Agent getSpace() {
		return path.getSpace();
	}
	
	@Override
	public LocationType getType() {
		return LocationType.LOCATION_PATH_OFFSET;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(offset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		// A null direction hashes as 0 and, in equals, matches only another null direction.
		result = prime * result + ((movementDirection == null) ? 0 : movementDirection.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LocationPathOffset))
			return false;
		LocationPathOffset other = (LocationPathOffset) obj;
		// The bitwise double comparison makes NaN equal to NaN and 0.0 differ from -0.0.
		if (Double.doubleToLongBits(offset) != Double.doubleToLongBits(other.offset))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (movementDirection == null) {
			if (other.movementDirection != null)
				return false;
		} else if (!movementDirection.equals(other.movementDirection))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName())
				.append("{path=").append(path.getFullName())
				.append(", offset=").append(offset)
				.append(", movementDirection=").append(movementDirection)
				.append("}")
				.toString();
	}

	@Override
	public String toUserFriendlyString() {
		// Direction is omitted here even though toString includes it, and the offset is rounded to
		// two decimals.
		return String.format("{ path = %s, offset = %.2f }", path.getFullName(), offset);
	}

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Path path;
	private final double offset;
	private final PathMovementDirection movementDirection;
}
