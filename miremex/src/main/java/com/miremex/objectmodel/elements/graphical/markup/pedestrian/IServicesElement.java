/*
 * Single-method contract for an element that hands back an OMServices group.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public interface IServicesElement {

    OMServices getServices();

}
