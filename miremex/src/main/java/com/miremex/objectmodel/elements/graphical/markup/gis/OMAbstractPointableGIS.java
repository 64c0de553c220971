/*
 * Adds a 2D point list to GIS markup by typing the polyline model with OMPoint2D, giving regions
 * and routes one shared geometry accessor pair.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

public interface OMAbstractPointableGIS extends IPolylineModel<OMPoint2D>, OMAbstractGISMarkup {

	OMPointList<OMPoint2D> getPointList();

	void setPointList(OMPointList<OMPoint2D> pointList);
}
