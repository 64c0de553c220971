/*
 * Markup element exposing its OMServices group; redeclares getServices from IServicesElement.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

public interface OMAbstractServicesElement extends OMAbstractMarkup, IServicesElement {

    OMServices getServices();
}
