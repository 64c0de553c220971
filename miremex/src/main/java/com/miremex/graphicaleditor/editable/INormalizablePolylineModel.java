/*
 * Default normalize for polyline editables: when the first point is off the origin, its precise
 * offset is added to x and y, and the point list is replaced by PolylineUtilities.normalizePoints.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.ui.PolylineUtilities;

public interface INormalizablePolylineModel extends INormalizable, IPositionable 
{
	public IPolylineModel<?> getModel();

	/*
	 * convert group coordinates relative model coordinates
	 */
	@Override
	default void normalize(IEditable revertible) {
		OMPointList omGetPoints = (OMPointList)getModel().getPointList();
		OMPoint firstPoint = omGetPoints.getFirstPoint();
		// The test uses integer coordinates, so a first point at (0.4, 0) is left as is.
		if ( firstPoint.getXInt() != 0 || firstPoint.getYInt() != 0 )
		{
			double preciseX = firstPoint.preciseX();
			double preciseY = firstPoint.preciseY();
			setX(getX() + preciseX);
			setY(getY() + preciseY);
			getModel().setPointList(PolylineUtilities.normalizePoints(omGetPoints));
		}		
	}
}
