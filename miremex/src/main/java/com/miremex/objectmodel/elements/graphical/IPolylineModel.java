/*
 * Gives access to a polyline's point list, typed by the point class PT, which must extend OMPoint.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;

public interface IPolylineModel<PT extends OMPoint> {
	OMPointList<PT> getPointList();
	void setPointList(OMPointList<PT> pointList);
}
