/*
 * Holds the points of a GIS region or route in a GPrecisionPointList seeded with (0,0) and (50,0).
 * Each replacement of the list fires "pointlist changed" with the old and new list. A coordinates
 * key string is derived from the current points each time it is asked for.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * GIS markup drawn through points (longitude and latitude): regions and routes.
 */
public abstract class AbstractPointableGIS extends AbstractGISMarkup implements OMAbstractPointableGIS {

	@Property("pointlist changed")
	private OMPointList<OMPoint2D> pointList = new GPrecisionPointList<>(new double[] { 0, 0, 50, 0 });

	public AbstractPointableGIS() {
		super();
	}

	public AbstractPointableGIS(String name) {
		super(name);
	}

	@Override
	public OMPointList<OMPoint2D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint2D> pointList) {
		OMPointList<OMPoint2D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	/**
	 * @return the points as "x,y" each, separated by ";"
	 */
	@Override
	public String getCoordinatesKey() {
		// The ';' is added only once the builder holds text, so there is no leading separator.
		// Points with preciseX/preciseY 1 and 2, then 3 and 4, give 1,2;3,4, in the format those
		// values print with. An empty list gives "".
		StringBuilder key = new StringBuilder();
		for (OMPoint2D point : pointList) {
			key.append(key.length() == 0 ? "" : ";").append(point.preciseX()).append(',').append(point.preciseY());
		}
		return key.toString();
	}
}
