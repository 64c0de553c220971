/*
 * Base type of the chart parts: a data object that can return its owning OMAbstractChart but
 * declares no setter for it.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;

public interface OMAbstractPropertyPart extends OMDataObject {
    OMAbstractChart getParent();
}
