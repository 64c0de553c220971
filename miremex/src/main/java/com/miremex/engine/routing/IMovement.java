package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.io.Serializable;

/**
 * Describes a movement on a {@link INetwork} from one {@link IRouteLocation} to another.
 * 
 */
public interface IMovement extends Serializable {

	/**
	 * Space, level, element and network identify where the movement takes place.
	 */
	public Agent getSpace();
	
	public Level getLevel();
	
	public INetworkMarkupElement getNetworkElement();

	public INetwork<?, ?> getNetwork();	

	/**
	 * Return the movement's type.
	 */
	public MovementType getType();
	
	/**
	 * Calculate total distance of this movement taking into account markup elements geometry.
	 * 
	 * @param baseUnits - distance units to use in result
	 * @return total distance of this movement taking into account markup elements geometry.
	 */	
	public double distance(LengthUnits baseUnits);
	
	/**
	 * Get a point on this movement which has the given length between the movement's start point and the return point.
	 * 
	 * @param lengthOffset - length between the movement's start point and the return point
	 * @param baseUnits - length units of the given offset
	 * @return a point on this movement which has the given length between the movement's start point and the return point. 
	 */
	@MireMexInternalAPI
	public default IRouteLocation getLocationAtOffset(double lengthOffset, LengthUnits baseUnits) { 
		// A null reuse argument means there is no instance to refill, so the implementation builds
		// a new location.
		return getLocationAtOffset(lengthOffset, baseUnits, null); 
	}
	
	/**
	 * The returned object may be the reuse argument itself, updated in place, so callers must not
	 * keep an earlier result after passing it in.
	 */
	@MireMexInternalAPI
	public IRouteLocation getLocationAtOffset(double lengthOffset, LengthUnits baseUnits, IRouteLocation reuseRouteLocation);	
	
	/**
	 * Checks if this movement contains the given location. The exact check automatically calucalted depending on the
	 * {@link IMovement} implementation
	 * 
	 * @param locationToCheck - route location to check
	 * @return true if this movement contains the given location
	 */
	@MireMexInternalAPI
	public boolean contains(IRouteLocation locationToCheck);
	
	/**
	 * Tells if the movement goes forward.
	 */
	default public boolean isMovingForward() { 
		// Implementations that can move backward override this. PathMovement does so using its
		// direction.
		return true; 
	}
}
