/*
 * Builds path markup through the shared base routine with PointNode points, Path lines,
 * PolygonNode polygons and OMNetwork as the aggregator; it is the one creator here that passes a
 * polygon class.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;

public class PathMarkupCreator extends BaseMarkupCreator {

    @Override
    public CompoundCommand make() {
        return createCommandFor(PointNode.class, Path.class, PolygonNode.class, OMNetwork.class);
    }

}
