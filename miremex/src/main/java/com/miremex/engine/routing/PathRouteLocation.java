/*
 * Represents a point on a path as an offset from the path start in given length units, plus an
 * optional traversal direction. Every constructor ends in the static update method, which assigns
 * all fields and drops the cached position, so a caller can reuse an existing instance instead of
 * allocating a new one. getPosition computes the position lazily on the first call. It clamps the
 * offset to the path length, extends past either end along the path rotation, and turns the
 * position half a circle for BACKWARD.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractNetwork;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Location on a {@link IPath}, described using offset from path source point and traversing direction.
 * 
 */
@MireMexInternalAPI
public class PathRouteLocation implements IRouteLocation {

	public PathRouteLocation(IPath<?> path, double offset, LengthUnits offunits) {
		this(path, path, offset, offunits);		
	}

	public PathRouteLocation(IPath<?> path, double offset, LengthUnits offunits, PathMovementDirection direction) {
		this(path, path, offset, offunits, direction);
	}
	
	public PathRouteLocation(INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits offunits) {
		// Passes a null direction, which getPosition treats like FORWARD because only BACKWARD
		// flips the rotation.
		this(element, path, offset, offunits, null);
	}
	
	public PathRouteLocation(INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits offunits, PathMovementDirection direction) {
		// Shares the field assignment with update so new and reused locations are set up the same
		// way.
		PathRouteLocation.update(this, element, path, offset, offunits, direction);
	}
	
	@Override
	public Agent getSpace() {
		return path.getSpace();
	}
	
	@Override
	public Position getPosition() {
		// The position is computed once, and the same object is returned until update clears it.
		if (position == null) {
			// Example: on a 10 m path an offset of 12 m clamps to 10, so the position starts at
			// the path end.
			double clampedOffset = clampOffset(offset, path.length(units));
			position = path.getPositionAtOffset(clampedOffset, units, null);
			
			// The overshoot, 2 m in the example, is converted to pixels and added along the
			// rotation at the clamped point. A negative offset gives a negative shift, which moves
			// the point back past the start.
			if (offset != clampedOffset) {
				double ps = path.getSpace().toPixels(offset - clampedOffset, units);	
				
				double r = position.getRotation();
				position.x += ps * Math.cos(r);			
				position.y += ps * Math.sin(r);			
			}
			
			// A null direction skips this reversal, the same as FORWARD.
			if (direction == PathMovementDirection.BACKWARD) {
				//inverse vertical rotation and rotate horizontally half circle
				position.verticalRotation = -position.verticalRotation;
				double hr = position.rotation + Math.PI;
				position.rotation = ExceptionFactory.normalizeAngle(hr);
			}
		}
		
		return position;
	}
	
	private static double clampOffset(double offset, double maxOffset) {
		double resultOffset = offset;
		if (offset > maxOffset) {
			resultOffset = maxOffset;
		}
		// Checked after the upper bound, so if maxOffset were below zero a negative offset would
		// still give 0.
		if (offset < 0.0) {
			resultOffset = 0.0;
		}		
		return resultOffset;						
	}

	@Override
	public Level getLevel() {
		// The level comes from the path, while getNetworkElement returns the separately stored
		// element.
		return path instanceof HasLevel ? ((HasLevel) path).getLevel() : null;
	}
	
	@Override
	public INetwork<?, ?> getNetwork() {
		return path.getNetwork();
	}
	
	@Override
	public INetworkMarkupElement getNetworkElement() {
		return networkElement;
	}

	public IPath<?> getPath() {
		return path;
	}
	
	public double getOffset(LengthUnits baseUnits) {
		// The stored offset is converted from its original units into the requested ones.
		return units.convertTo(offset, baseUnits);
	}
			
	public PathMovementDirection getDirection() {
		return direction;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" +
			"space=" + (getSpace() == null ? null : getSpace().getName())
			+ ", level=" + (getLevel() == null ? null : getLevel().getName())
			+ ", network=" + (getNetwork() instanceof AbstractNetwork ? ((AbstractNetwork) getNetwork()).getName() : getNetwork())	
			+ ", networkElement=" + (getNetworkElement() instanceof AbstractMarkup ? ((AbstractMarkup) getNetworkElement()).getName() : getNetworkElement())	
			
			+ ", path=" + path.getName()
			+ ", offset=" + getOffset(LengthUnits.METER) + " " + LengthUnits.METER
			+ ", direction=" + direction 			
		+ "}";
	}
	
	@MireMexInternalAPI
	static PathRouteLocation update(PathRouteLocation location, IPath<?> path, double offset, LengthUnits offunits) {
		return update(location, path, path, offset, offunits);
	}
	
	@MireMexInternalAPI
	static PathRouteLocation update(PathRouteLocation location, IPath<?> path, double offset, LengthUnits offunits, PathMovementDirection direction) {
		return update(location, path, path, offset, offunits, direction);
	}
	
	@MireMexInternalAPI
	static PathRouteLocation update(PathRouteLocation location, INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits offunits) {
		return update(location, element, path, offset, offunits, null);
	}
	
	@MireMexInternalAPI
	static PathRouteLocation update(PathRouteLocation location, INetworkMarkupElement element, IPath<?> path, double offset, LengthUnits offunits, PathMovementDirection direction) {
		// location, element and path must be non-null or a NullPointerException is thrown; units
		// and direction are not checked.
		Objects.requireNonNull(location);
		Objects.requireNonNull(element);
		Objects.requireNonNull(path);
		location.networkElement = element;
		location.path = path;
		location.offset = offset;
		location.units = offunits;
		location.direction = direction;
		// Clears the cache so getPosition recomputes from the new offset and direction.
		location.position = null;
		return location;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The position is left out of hashCode and equals because it is derived from the other
		// fields.
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((networkElement == null) ? 0 : networkElement.hashCode());
		long temp;
		temp = Double.doubleToLongBits(offset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + ((units == null) ? 0 : units.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PathRouteLocation other = (PathRouteLocation) obj;
		if (direction != other.direction) {
			return false;
		}
		if (networkElement == null) {
			if (other.networkElement != null) {
				return false;
			}
		} else if (!networkElement.equals(other.networkElement)) {
			return false;
		}
		if (Double.doubleToLongBits(offset) != Double.doubleToLongBits(other.offset)) {
			return false;
		}
		if (path == null) {
			if (other.path != null) {
				return false;
			}
		} else if (!path.equals(other.path)) {
			return false;
		}
		if (units != other.units) {
			return false;
		}
		return true;
	}

	private static final long serialVersionUID = -3074919272072955272L;
	
	/**
	 * Transient, so a deserialized location has a null element and path; the null checks in
	 * hashCode and equals still work then.
	 */
	private transient INetworkMarkupElement networkElement;
	private transient IPath<?> path;
	private double offset;
	private LengthUnits units;
	private PathMovementDirection direction;
	
	private Position position = null;
}
