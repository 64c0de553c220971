/*
 * Describes travel along one path between two offsets from the path start, held in the units given
 * at construction. Direction comes from the offset order unless it is passed in explicitly.
 * distance is the absolute offset difference, and getLocationAtOffset turns a travelled length
 * into a PathRouteLocation, optionally rewriting one the caller supplies. contains checks a
 * location against the inclusive offset range on the same path instance.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * Movement on a {@link IPath}. Source and target offsets are calculated relative to path start point.
 * 
 */
public class PathMovement implements IMovement {

	public PathMovement(IPath<?> path, double sourceOffset, double targetOffset, LengthUnits offunits) {
		// The path itself serves as the network element.
		this(path, path, sourceOffset, targetOffset, offunits);		
	}

	public PathMovement(INetworkMarkupElement element, IPath<?> path, double sourceOffset, double targetOffset, LengthUnits offunits) {
		// Equal offsets count as FORWARD, since the test is source less than or equal to target.
		this(element, path, sourceOffset, targetOffset, sourceOffset <= targetOffset ? PathMovementDirection.FORWARD : PathMovementDirection.BACKWARD, offunits);		
	}
	
	@MireMexInternalAPI
	public PathMovement(INetworkMarkupElement element, IPath<?> path, double sourceOffset, double targetOffset, PathMovementDirection direction, LengthUnits offunits) {
		// Element and path must be non-null; units and direction are stored without checks.
		Objects.requireNonNull(element);
		Objects.requireNonNull(path);
		this.networkElement = element;
		this.path = path;
		this.units = offunits;
		this.direction = direction;
		
		this.sourceOffset = sourceOffset;
		this.targetOffset = targetOffset;
	}

	@Override
	public Level getLevel() {
		// Uses the network element, not the path, so the level is null when the element doesn't
		// implement HasLevel.
		return getNetworkElement() instanceof HasLevel ? ((HasLevel) getNetworkElement()).getLevel() : null;
	}
		
	public IPath<?> getPath() {
		return path;
	}
	
	public double getSourceOffset(LengthUnits baseUnits) {
		return units.convertTo(sourceOffset, baseUnits);
	}
	
	public double getTargetOffset(LengthUnits baseUnits) {
		return units.convertTo(targetOffset, baseUnits);
	}
	
	@Override
	public Agent getSpace() {
		return networkElement.getSpace();
	}
	
	@Override
	public INetworkMarkupElement getNetworkElement() {
		return networkElement;
	}
	
	@Override
	public INetwork<?, ?> getNetwork() {		
		return networkElement.getNetwork();
	}	

	@Override
	public MovementType getType() {
		return MovementType.PATH;
	}

	@Override
	public double distance(LengthUnits baseUnits) {
		// Example: source 8 and target 3 give a distance of 5 in the stored units before
		// conversion, whatever the direction.
		double distance = Math.abs(targetOffset - sourceOffset);
		return units.convertTo(distance, baseUnits);
	}

	public PathMovementDirection getDirection() {
		return direction;
	}
	
	@Override
	public boolean isMovingForward() {
		// True only for FORWARD; with the explicit-direction constructor this can disagree with
		// the offset order.
		if (direction == PathMovementDirection.FORWARD)
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" 	
			+ "path=" + path.getName() 
			+ ", networkElement=" + (networkElement instanceof AbstractMarkup ? ((AbstractMarkup) networkElement).getName() : networkElement)
			+ ", sourceOffset=" + sourceOffset 
			+ ", targetOffset=" + targetOffset 
			+ ", distance=" + distance(LengthUnits.METER) 
			+ ", units=" + LengthUnits.METER 
			+ ", direction=" + direction 	
		+ "}";
	}

	@Override
	@MireMexInternalAPI	
	public IRouteLocation getLocationAtOffset(double lengthOffset, LengthUnits baseUnits, IRouteLocation reuseRouteLocation) {
		double offset;
		// The branch follows the offset order, not the direction field, and equal offsets take the
		// else branch. Example: source 8, target 3 and a length of 2 in matching units give offset
		// 6.
		if (sourceOffset < targetOffset) {
			//assume starting from source to target
			offset = sourceOffset + units.convertTo(lengthOffset, baseUnits);
		} else {
			//assume starting from target to source
			offset = sourceOffset - units.convertTo(lengthOffset, baseUnits);
		}
		
		// A PathRouteLocation passed in is overwritten and returned; any other value, including
		// null, produces a new location.
		if (reuseRouteLocation instanceof PathRouteLocation)
			return PathRouteLocation.update((PathRouteLocation) reuseRouteLocation, networkElement, path, offset, units, direction);
		else 
			return new PathRouteLocation(networkElement, path, offset, units, direction);
	}
	
	@Override
	public boolean contains(IRouteLocation locationToCheck) {
		// Only path locations can match, and the path is compared by reference, not with equals.
		if(!(locationToCheck instanceof PathRouteLocation)) {
			return false;
		}
		PathRouteLocation pathLocation = (PathRouteLocation)locationToCheck;
		if(pathLocation.getPath() != path) {
			return false;
		}
		// All three offsets are read in this movement's own units so the comparison is direct.
		double locationOffset = pathLocation.getOffset(this.units);
		double srcOffset = getSourceOffset(this.units);
		double trgOffset = getTargetOffset(this.units);
		double minOffset = Math.min(srcOffset, trgOffset);
		double maxOffset = Math.max(srcOffset, trgOffset);
		// Both ends are inclusive. Example: with source 8 and target 3, a location at 3 is
		// contained.
		if((locationOffset >= minOffset) && (locationOffset <= maxOffset)) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields that equals compares, so equal movements give equal hash codes.
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((networkElement == null) ? 0 : networkElement.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		long temp;
		temp = Double.doubleToLongBits(sourceOffset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(targetOffset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		PathMovement other = (PathMovement) obj;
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
		if (path == null) {
			if (other.path != null) {
				return false;
			}
		} else if (!path.equals(other.path)) {
			return false;
		}
		if (Double.doubleToLongBits(sourceOffset) != Double.doubleToLongBits(other.sourceOffset)) {
			return false;
		}
		if (Double.doubleToLongBits(targetOffset) != Double.doubleToLongBits(other.targetOffset)) {
			return false;
		}
		if (units != other.units) {
			return false;
		}
		return true;
	}
	
	private static final long serialVersionUID = 8740552144948339288L;
	
	/**
	 * Path and element are transient, so a deserialized movement holds null for both; hashCode and
	 * equals handle that with null checks.
	 */
	private final transient IPath<?> path;
	private final transient INetworkMarkupElement networkElement;
	private final PathMovementDirection direction;
	private final double sourceOffset;
	private final double targetOffset;
	private final LengthUnits units;
}
