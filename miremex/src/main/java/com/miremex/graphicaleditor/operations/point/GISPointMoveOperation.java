/*
 * Moves one point of a GIS pointable editable. Snapping is disabled, and finalize and update only
 * pass through to the parent class. The coordinates message reads the point at the inherited index
 * from the model's point list and formats its x and y through GISUtils.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.util.GISUtils;

public class GISPointMoveOperation extends PointMoveOperation
{
	private AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable;

	public GISPointMoveOperation(AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable)
	{
		super(editable);
		this.editable = editable;
	}
	
	@Override
	protected boolean doSnap()
	{
		// Returning false turns off snapping for every point drag handled by this class.
		return false;
	}
	
	@Override
	public void finalize()
	{
		super.finalize();
	}
	@Override
	public void update()
	{
		super.update();
	}
	
	@Override
	public String getCoordinatesMessage()
	{
		if(editable instanceof AbstractEditablePointableGIS)
		{
			// index is the inherited field that selects the point being moved.
			OMPoint2D p = editable.getModel().getPointList().get(index);
			
			String latStr = GISUtils.toGISCoordString(p.preciseX(), true);
			String lonStr = GISUtils.toGISCoordString(p.preciseY(), false);
			
			return String.format("%s  %s", latStr, lonStr);
		}
		
		return super.getCoordinatesMessage();
	}
}
