/*
 * Marker subtype of road markup that bus stops and parking lots extend.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

public interface OMAbstractSideRoadMarkup extends OMAbstractRoadMarkup {
}
