package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;

/**
 * The point lists of polylines.
 */
public class PolylineUtilities {

	private PolylineUtilities() {
	}

	/**
	 * @return a copy of the points moved so that the first one is at the origin (z too, for 3D
	 *         points); the element's position takes the first point's offset
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OMPointList<?>> T normalizePoints(T points) {
		T copy = (T) points.getCopy();
		if (copy.size() == 0) {
			return copy;
		}
		OMPoint first = copy.get(0);
		double x0 = first.preciseX(), y0 = first.preciseY();
		double z0 = first instanceof OMPoint3D ? ((OMPoint3D) first).getZ() : 0;
		for (int i = 0; i < copy.size(); i++) {
			OMPoint point = copy.get(i);
			if (point instanceof OMPoint2D) {
				((OMPoint2D) point).setX(point.preciseX() - x0);
				((OMPoint2D) point).setY(point.preciseY() - y0);
				if (point instanceof OMPoint3D) {
					((OMPoint3D) point).setZ(((OMPoint3D) point).getZ() - z0);
				}
			} else {
				point.setX((int) Math.round(point.preciseX() - x0));
				point.setY((int) Math.round(point.preciseY() - y0));
			}
			copy.setPoint(point, i);
		}
		return copy;
	}
}
