/*
 * Passes the element class straight to PathCreationTool, overrides nothing, and never sets its
 * junction field here.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;

public class LaneCreationTool extends PathCreationTool {

    private RoadJunction junction;

    public LaneCreationTool(Class<? extends AbstractModelElement> class1) {
        super(class1);
    }

}
