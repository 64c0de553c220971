package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * Adds no properties; all behavior comes from OMServices.
 */
public interface OMServiceWithArea extends OMServices {
    // Empty now (no properties)
}
