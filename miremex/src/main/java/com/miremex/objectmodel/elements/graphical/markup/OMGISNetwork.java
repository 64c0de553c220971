/*
 * A network whose children are restricted to GIS markup elements.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;

public interface OMGISNetwork extends OMAbstractNetwork<OMAbstractGISMarkup> {
}
