package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.PathRouteLocation;
import com.miremex.engine.routing.XYZRouteLocation;
import com.miremex.libraries.modules.core.CoreMarkupUtils;

import java.io.Serializable;

/**
 * Represents one of location types supported by transporters, mobile robots and material handling elements.
 */
public interface ILocation extends Serializable {
    /**
	 * Returns the space containing this location.
	 */
    public Agent getSpace();
    
    /**
     * Returns the network containing this location.
     */
    public INetwork getNetwork();
 
    /**
     * Returns the level containing this location.
     */
    public Level getLevel();
    
    /**
     * Returns a type uniquely identifying a specific kind of location implementation.
     */
    public LocationType getType();
    

    
    /**
     * Returns a string representation of the location suitable to be included in messages etc.
     */
    public String toUserFriendlyString(); 
    
 /**
  * Returns the location as an XYZ-position in the space.
  * The altitude / Z-coordinate may be meaningless or 0 depending on location type.
  */
    public static Point getXYZ(ILocation loc) {
        // The cast in each branch depends on getType() matching the implementing class. Attractor
        // locations share the node branch, so they must be LocationNode instances.
        switch (loc.getType()) {
            case LOCATION_ATTRACTOR :
                // fall-through
            case LOCATION_NODE :
                return ((LocationNode) loc).getPoint();
            case LOCATION_PATH_OFFSET :
                LocationPathOffset locAtPathOffset = (LocationPathOffset) loc;
                // Path and conveyor offsets are held in meters, so positions are resolved with
                // METER units.
                return CoreMarkupUtils.getPositionAtOffset((IPath)locAtPathOffset.getPath(), locAtPathOffset.getOffset(), AgentConstants.METER);
            case LOCATION_CONVEYOR_OFFSET :
                LocationConveyorOffset locAtNetworkPathOffset = (LocationConveyorOffset) loc;
                return CoreMarkupUtils.getPositionAtOffset(locAtNetworkPathOffset.getConveyor(), locAtNetworkPathOffset.getOffset(), AgentConstants.METER);
            case LOCATION_AGENT :
                return ((LocationAgent) loc).getXYZ();
            case LOCATION_XYZ :
                return ((LocationXYZ) loc).getXYZ();
            case LOCATION_CONVEYOR_CUSTOM_STATION :
                // A custom station stands for its whole area, so its center is used as the single
                // point.
                return ((LocationConveyorCustomStation)loc).getCustomStation().getCenter();
        }
        // Reached for any LocationType value without a branch above. New location types must be
        // added to this switch.
        throw new RuntimeException("Unsupported location type: " + loc.getType());
    }
    
    /** 
     * Converts a route location to a location of this kind.
     * Path route locations are converted to path offset or conveyor offset locations. 
     */
    public static ILocation convert(IRouteLocation loc) {
        if (loc == null)
            return null;
        // The node check comes first, so a route location sitting on a node becomes a LocationNode
        // even when it is a PathRouteLocation.
        if(loc.getNetworkElement() instanceof Node)
            return new LocationNode((Node)loc.getNetworkElement(), loc.getPosition());
        if (loc instanceof PathRouteLocation) {
            PathRouteLocation pathLoc = (PathRouteLocation)loc;
            // A path that is neither a Path nor a ConveyorPath falls through to the XYZ fallbacks
            // below.
            if(pathLoc.getPath() instanceof Path)
                return new LocationPathOffset((Path) pathLoc.getPath(), pathLoc.getOffset(AgentConstants.METER), pathLoc.getDirection());
            if(pathLoc.getPath() instanceof ConveyorPath)
                return new LocationConveyorOffset((ConveyorPath) pathLoc.getPath(), pathLoc.getOffset(AgentConstants.METER));
                
        }
        // Fallbacks go from the most specific container to the least: network, then level, then
        // space.
        if(loc.getNetwork() != null)
            return new LocationXYZ(loc.getNetwork(), loc.getPosition());
        
        if(loc.getLevel() != null)
            return new LocationXYZ(loc.getLevel(), loc.getPosition());
        return new LocationXYZ(loc.getSpace(), loc.getPosition());
    }
    
    /** Converts location from this class to route location*/
    public static IRouteLocation convert(ILocation loc) {
        if (loc == null)
            return null;
        // Only these three classes convert back. Any other location, such as a conveyor offset,
        // ends in the exception below.
        if (loc instanceof LocationPathOffset) {
            LocationPathOffset networkPathLoc = (LocationPathOffset)loc;
            // The offset is passed as meters, matching the meters read by convert(IRouteLocation),
            // so a round trip keeps the offset unchanged.
            return new PathRouteLocation((IPath)networkPathLoc.getPath(), networkPathLoc.getOffset(), AgentConstants.METER, networkPathLoc.getMovementDirection());
        }
            
        else if (loc instanceof LocationNode) {
            LocationNode nodeLoc = (LocationNode)loc;
            return new XYZRouteLocation(nodeLoc.getNode(), new Position(nodeLoc.getPoint()));
        }
        else if (loc instanceof LocationXYZ) {
            LocationXYZ xyzLoc = (LocationXYZ)loc;
            return new XYZRouteLocation(xyzLoc.getSpace(), xyzLoc.getLevel(), xyzLoc.getNetwork(), null, new Position(xyzLoc.getXYZ()));
        }
        else
            throw new RuntimeException("Internal error: Unsupported location type " + loc);
    }
}
