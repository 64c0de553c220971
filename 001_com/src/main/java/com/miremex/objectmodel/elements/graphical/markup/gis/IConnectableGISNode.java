package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A GIS point or region that routes can start and end at.
 */
public interface IConnectableGISNode {
}
