/*
 * Drags one end of a connection in a geographic setting. Snapping is disabled. For GIS routes, the
 * coordinates message reads the dragged end from the model's point list and formats x and y
 * through GISUtils as two coordinate strings. Other connections use the inherited message.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.util.GISUtils;

public class GISConnectionOperation extends ConnectionOperation
{

	public GISConnectionOperation(IEditable connection)
	{
		super(connection);
	}
	
	@Override
	protected boolean doSnap()
	{
		// Returning false means moveConnectionPoint never snaps these connections.
		return false;
	}
	
	@Override
	public String getCoordinatesMessage()
	{
		if(connection instanceof EditableGISRoute)
		{
			EditableGISRoute conn = (EditableGISRoute)connection;
			AbstractPointableGIS model = conn.getModel();
			// The start end reads the first model point, and the other end reads the last.
			int index = type==0? 0 : conn.getPointsCount()-1;
			
			OMPoint2D p = model.getPointList().get(index);
			
			// The x value is formatted with true and the y value with false. They are shown in
			// that order, separated by two spaces.
			String latStr = GISUtils.toGISCoordString(p.preciseX(), true);
			String lonStr = GISUtils.toGISCoordString(p.preciseY(), false);
			
			return String.format("%s  %s", latStr, lonStr);
		}
		
		return super.getCoordinatesMessage();
		
	}
}
