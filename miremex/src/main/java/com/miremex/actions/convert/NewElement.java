/*
 * Maps an ElementKind to the markup classes to create for points, lines, polygons and the network
 * that aggregates them. Each getter switches on the kind given to the constructor and returns null
 * for any kind it does not map, so callers must handle null for each geometry.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.ui.ElementKind;

public class NewElement {
    private final ElementKind markupType;
    
    public NewElement(ElementKind markupType) {
        this.markupType = markupType;
    }
    
    /**
     * Points map only for PATH, ROAD, CONVEYOR and RAIL; WALL, POLYGONAL_NODE and RECTANGULAR_WALL
     * give null.
     */
    public Class<? extends OMAbstractMarkup> getPointClass() {
        switch (markupType) {
            case PATH:
                return PointNode.class;
            case ROAD:
                return RoadJunction.class;
            case CONVEYOR:
                return ConveyorSpur.class;
            case RAIL:
                return RailroadSwitch.class;
			default:
				return null;
        }
    }
    
    /**
     * Lines map for the same four kinds plus WALL, which has a line class but no point or network
     * class.
     */
    public Class<? extends OMAbstractMarkup> getLineClass() {
        switch (markupType) {
            case PATH:
                return Path.class;
            case ROAD:
                return Road.class;
            case CONVEYOR:
                return Conveyor.class;
            case RAIL:
                return RailTrack.class;
            case WALL:
                return Wall.class;
			default:
				return null;
        }
    }
    
    /**
     * PATH falls through to POLYGONAL_NODE, so both yield PolygonNode, and RECTANGULAR_WALL yields
     * RectangleWall. ROAD, CONVEYOR, RAIL and WALL give null.
     */
    public Class<? extends OMAbstractMarkup> getPolygonClass() {
        switch (markupType) {
            case PATH:
            case POLYGONAL_NODE:
                return PolygonNode.class;
            case RECTANGULAR_WALL:
                return RectangleWall.class;
			default:
				return null;
        }
    }
    
    /**
     * Aggregator classes exist only for the four network kinds; wall and polygon kinds give null.
     */
    public Class<? extends AbstractMarkupAggregator<?>> getNetworkClass() {
        switch (markupType) {
            case PATH:
                return Network.class;
            case ROAD:
                return RoadNetwork.class;
            case CONVEYOR:
                return ConveyorNetwork.class;
            case RAIL:
                return Railyard.class;
			default:
				return null;
        }
    }
    
}
