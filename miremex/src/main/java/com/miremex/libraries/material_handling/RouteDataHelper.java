/*
 * Locates a route location, such as an agent's position, along a route's movements and reports how
 * far it lies past a start distance and whether it faces with or against travel.
 * getRouteLocationInfo walks movements with a running distance and delegates to a matcher for path
 * movements or plain XYZ movements, each returning a distance measured from that movement's
 * source. The remaining helpers build an agent's location from its most specific context, detect
 * lift movements, sum the distance before a movement, and search a route for a network element.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PathRouteLocation;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.XYZRouteLocation;

import java.io.Serializable;
import java.util.List;

public class RouteDataHelper {
	
	
	@SuppressWarnings("unchecked")
	public static RouteLocationInfo getRouteLocationInfo(RouteData routeData, IRouteLocation location, double offset,
			double startPointAlongRoute, double routeLength, LengthUnits units) {
		double distanceOnRoute = 0;
		
		// The running distance is in the given units. Example: movements of 5 and 10 with start 3,
		// and a match 2 into the second, give 7 along the route and 4 returned.
		for (IMovement movement : (List<IMovement>) (List) routeData.getMovements()) {
			// Stops once the movements walked already reach past the route's end plus offset.
			if (distanceOnRoute > routeLength + offset) {
				break;
			}
			
			double nextDistanceOnRoute = distanceOnRoute + movement.distance(units);
			
			// Movements ending at or before the start point are skipped entirely.
			if (nextDistanceOnRoute > startPointAlongRoute) {
				double movementOffset = 0;
				// the offset applies only to the last movement of the route
				if (routeData.getLastMovement() == movement) {
					movementOffset = offset;
				}
	
				RouteLocationInfo locationInfo = getLocationInfo(movement, location, movementOffset, units);
				
				if (locationInfo != null) {
					double distanceToRouteLocation = distanceOnRoute +
							locationInfo.distance;
				
					// the location lies beyond the end of the route (plus offset)
					if (distanceToRouteLocation > routeLength + offset) {
						return null;
					} else if (distanceToRouteLocation >= startPointAlongRoute) {
						return new RouteLocationInfo(locationInfo.direction, distanceToRouteLocation - startPointAlongRoute, units);
					}
				}
			}
			
			distanceOnRoute = nextDistanceOnRoute;
		};
		return null;
	}
	
	public static boolean isLiftMovement(IMovement movement) {
		if (movement instanceof PortMovement) {
			return isLiftMovement((PortMovement)movement);
		}
		
		return false;
	}
	
	public static boolean isLiftMovement(PortMovement movement) {
		// Both ends must be paired with lift ports; getLift below checks only the source.
		if (movement.getSource().getPairedPort() instanceof LiftPortImpl && movement.getTarget().getPairedPort() instanceof LiftPortImpl) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Retrieves the lift associated with the specified movement.
	 * 
	 * @param movement the movement from which to obtain the lift
	 * @return the lift associated with the movement, if any; null otherwise
	 */
	public static Lift getLift(PortMovement movement) {
		return movement != null && movement.getSource() != null && movement.getSource().getPairedPort() instanceof LiftPortImpl ?
				((LiftPortImpl)movement.getSource().getPairedPort()).getLift() : null;
	}
	
	/**
	 * Holds a distance in the units it was made with; getDistanceIn converts it on read.
	 */
	public static class RouteLocationInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		final LengthUnits units;
		final double distance;
		final RouteDirection direction;
		
		RouteLocationInfo(RouteDirection direction, double distance, LengthUnits units) {
			this.distance = distance;
			this.direction = direction;
			this.units = units;
		}
		
		double getDistanceIn(LengthUnits units) {
			return this.units.convertTo(this.distance, units);
		}
		
		@Override
		public String toString() {
			return this.getClass().getSimpleName() + "{direction=" + direction + ", distance=" + distance + ", units=" + units + "}";
		}
	}
	
	enum RouteDirection {
		UNDEFINED,
		CODIRECTIONAL,
		CONTRADIRECTIONAL,
	}
	
	static RouteLocationInfo getLocationInfo(IMovement movement, IRouteLocation location, double offset, LengthUnits units) {
		if (movement instanceof PathMovement && location instanceof PathRouteLocation) {
			return getPathLocationInfo((PathMovement)movement, (PathRouteLocation)location, offset, units);
		}
		if (movement instanceof PlainMovement && location instanceof XYZRouteLocation) {
			return getPlainLocationInfo((PlainMovement)movement, (XYZRouteLocation)location, offset, units);
		}
		
		return null;
	}
	
	/**
	 * Paths are compared by identity. Offsets along the path bound the movement, and the offset
	 * extends the target end in the direction of travel. Example: forward from 2 to 8 with offset
	 * 1 covers [2, 9], so location 8.5 gives distance 6.5.
	 */
	static RouteLocationInfo getPathLocationInfo(PathMovement movement, PathRouteLocation routeLocation, double offset, LengthUnits units) {
		if (movement.getPath() != routeLocation.getPath()) {
			return null;
		}
		
		double u0 = movement.getSourceOffset(units);
		double u1 = movement.getTargetOffset(units);
		double u = routeLocation.getOffset(units);
		
		switch (movement.getDirection()) {
		case FORWARD:
			u1 += offset;
			break;
		case BACKWARD:
			u1 -= offset;
			break;
		default:
			break;
		}
		
		if (u < Math.min(u0, u1) || u > Math.max(u0,u1)) {
			return null;
		}
		
		double distance = Math.abs(u0 - u);
		
		RouteDirection direction = RouteDirection.UNDEFINED;
		// Equal directions, including both null, count as codirectional; a different non-null
		// location direction counts as contradirectional.
		if (movement.getDirection() == routeLocation.getDirection()) {
			direction = RouteDirection.CODIRECTIONAL;
		} else if (routeLocation.getDirection() != null) {
			direction = RouteDirection.CONTRADIRECTIONAL;
		}
		
		return new RouteLocationInfo(direction, distance, units);
	}
	
	static RouteLocationInfo getPlainLocationInfo(PlainMovement movement, XYZRouteLocation routeLocation, double offset, LengthUnits units) {
		// Space, level, network and element must all be the same instances.
		if (movement.getSpace() != routeLocation.getSpace()
				|| movement.getLevel() != routeLocation.getLevel()
				|| movement.getNetwork() != routeLocation.getNetwork()
				|| movement.getNetworkElement() != routeLocation.getNetworkElement())
		{
			return null;
		}
		
		Position normal = movement.getNormal();
		Position rp = routeLocation.getPosition();
		double angleDiff = rp.getRotation() - normal.rotation;
		
		RouteDirection direction = RouteDirection.UNDEFINED;
		
		// Only rotations within 1e-3 rad of equal or of opposite, in either sign, are accepted;
		// any other heading gives null.
		if (Math.abs(angleDiff) < 1E-3) {
			direction = RouteDirection.CODIRECTIONAL;
		} else if (Math.abs(Math.abs(angleDiff) - Math.PI) <= 1E-3) {
			direction = RouteDirection.CONTRADIRECTIONAL;
		}
		
		if (direction == RouteDirection.UNDEFINED) {
			return null;
		}
		
		// The offset extends the segment past its target in the travel direction.
		double dx = movement.getTarget().x - movement.getSource().x;
		double dy = movement.getTarget().y - movement.getSource().y;
		double dz = movement.getTarget().z - movement.getSource().z;
		double segmentLength = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Extension is the offset as a fraction of the segment's length in units. Example: a 10 m
		// segment with offset 2 extends the target by 0.2 of the segment vector. A zero-length
		// segment gets no extension.
		double extension = segmentLength > 0 ? offset / movement.getSpace().toLengthUnits(segmentLength, units) : 0;
		
		double distanceToExtrapolatedLine = Utilities.getDistanceFromPointToSegment(
				movement.getSource().x, movement.getSource().y, movement.getSource().z,
				movement.getTarget().x + dx * extension, movement.getTarget().y + dy * extension, movement.getTarget().z + dz * extension,
				rp.x, rp.y, rp.z);
		
		// The 1e-2 tolerance applies in the space's raw coordinates, before conversion to units.
		if (distanceToExtrapolatedLine > 1E-2) {
			return null;
		}
		
		double distance = movement.getSource().distance(rp);
		double distanceInUnits = movement.getSpace().toLengthUnits(distance, units);
		
		return new RouteLocationInfo(direction, distanceInUnits, units);
	}
	
	static IRouteLocation getAgentRouteLocation(Agent agent) {
		// Contexts are tried from the most specific, node, to the least, space; null when the
		// agent has none.
		if (agent.getNetworkNode() != null) {
			return new XYZRouteLocation(agent.getNetworkNode(), agent.getPosition());
		}
		if (agent.getNetwork() != null) {
			return new XYZRouteLocation(agent.getNetwork(), agent.getPosition());
		}
		if (agent.getLevel() != null) {
			return new XYZRouteLocation(agent.getLevel(), agent.getPosition());
		}
		if (agent.getSpace() != null) {
			return new XYZRouteLocation(agent.getSpace(), agent.getPosition());
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	static double getDistanceToMovement(RouteData routeData, IMovement movement) {
		double distanceToMovement = 0;
		
		for(IMovement m : (List<IMovement>) (List) routeData.getMovements()) {
			if (m == movement) {
				return distanceToMovement;
			}
			distanceToMovement += m.distance(AgentConstants.METER);
		}
		
		return Double.NaN;
	}
	
	static boolean containsElement(RouteData routeData, INetworkMarkupElement networkElement) {
		return containsElementFrom(routeData, networkElement, 0);
	}
	
	static boolean containsElementFrom(RouteData routeData, INetworkMarkupElement networkElement, int firstMovementIndex) {
		// A start index at or past the route size returns false; a path movement also matches when
		// its path is the element.
		for (int i = firstMovementIndex; i < routeData.size(); i++) {
			IMovement movement = routeData.getMovement(i);
			
			if (movement.getNetworkElement() == networkElement) {
				return true;
			}
			
			if (movement instanceof PathMovement && ((PathMovement)movement).getPath() == networkElement) {
				return true;
			}
		}
		
		return false;
	}
}
