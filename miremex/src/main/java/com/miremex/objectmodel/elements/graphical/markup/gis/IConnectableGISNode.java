package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * A GIS point or region that routes can start and end at.
 */
public interface IConnectableGISNode extends IConnectable {
}
