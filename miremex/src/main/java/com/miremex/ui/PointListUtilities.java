package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;

/**
 * Operations on the point lists of polylines, whose points are relative to the element's location.
 */
public class PointListUtilities {

	private PointListUtilities() {
	}

	/**
	 * Moves the points so that the first one lies at (0, 0), keeping their z; the list is changed
	 * in place and returned.
	 */
	public static <T extends OMPoint> OMPointList<T> translateToOrigin(OMPointList<T> points) {
		if (points.size() == 0) {
			return points;
		}
		GPointList<T> list = (GPointList<T>) points;
		double dx = list.getPreciseX(0);
		double dy = list.getPreciseY(0);
		for (int i = 0; i < list.size(); i++) {
			T point = list.get(i);
			if (point instanceof OMPoint2D precise) {
				precise.setX(precise.getX() - dx);
				precise.setY(precise.getY() - dy);
			} else {
				point.setX((int) Math.round(point.getXInt() - dx));
				point.setY((int) Math.round(point.getYInt() - dy));
			}
			list.setPoint(point, i);
		}
		return list;
	}
}
