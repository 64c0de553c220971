/*
 * Drags one end of a connection. setHandle reads from the ConnectionHandle whether the start or
 * the end is being moved. update unscales the pointer, snaps it unless ALT is held or the pointer
 * has not yet moved, rounds it, sets that end point and connects it, then validates when the
 * connection supports validation. rollback replays the start handle location through the same
 * path. commit normalizes the connection after the inherited commit.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.UiStrings;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConnectionOperation extends AbstractHandleOperation
{
	/**
	 * Copied from the ConnectionHandle in setHandle. 0 selects the source end and any other value
	 * the target end. It also picks the status message and which point the coordinates message
	 * reports.
	 */
	protected int type;
	
	protected Connection connection;
	
	public ConnectionOperation(IEditable connection)
	{
		this.connection = (Connection) connection;
		// Validation is enabled only for IValidateable editables, which is what makes the
		// IValidateable cast in moveConnectionPoint hold.
		setValidation(connection instanceof IValidateable);
	}
	
	public void setHandle(AbstractHandle locationHandle)
	{
		super.setHandle(locationHandle);
		type = ((ConnectionHandle)locationHandle).getType();
	}
	
	public String getOperationString()
	{
		return UiStrings.connectOperationName + " " + ((AbstractGraphicalEditable)connection).getModel().getName();
	}

	/**
	 * This buffer is reused on every update. Snapping works on a fresh copy of it.
	 */
	private PrecisionPoint scaledLocation = new PrecisionPoint();
	
	public void update()
	{
		moveConnectionPoint();
	}
	
	public void rollback()
	{
		// The location is reset to the handle's starting location and update is run again, so the
		// end point is put back through the same scale, snap and connect steps.
		setLocation(getStartHandleLocation());
		update();
	}

	private void moveConnectionPoint()
	{
		scaledLocation.setLocation(getLocation());
		// For example, at scale 2 a pointer at (100,40) becomes (50,20) in model units.
		scaledLocation.performScale(1.0/getHandle().getScale());
		PrecisionPoint snapped = new PrecisionPoint(scaledLocation);
		if(!isModifier(ALT) && doSnap())
		{
			getSnapManager().snap(snapped);
		}
		Utilities.round(snapped);
		
		// type 0 is the start point of the connection
		if (type == 0)
		{
			connection.setSourcePoint(snapped);
			connection.connectSource(snapped, Collections.emptySet());
		}
		else
		{
			connection.setTargetPoint(snapped);
			connection.connectTarget(snapped, Collections.emptySet());
		}
		
		if(isValidation())
			setValid(((IValidateable)connection).validate(Collections.emptySet()));
	}
	
	protected boolean doSnap()
    {
        // While the pointer is still exactly at the start location, no snapping is done, so a
        // press without movement does not shift the end point.
        return !getLocation().equals(getStartLocation());
    }
    
	public void commit()
	{
	    super.commit();
	    // The connection is normalized only after the inherited commit has run.
	    if(connection instanceof INormalizable)
	        ((INormalizable)connection).normalize(null);
	}
	public String getStatusMessage()
	{
		return type==0?UiStrings.moveStartPointStatus: UiStrings.moveEndPointStatus;
	}
	
	public String getCoordinatesMessage()
	{
		IPointable conn = (IPointable) connection;
		// Reports the first point for the start end and the last point for any other type.
		Point p = conn.getPoint(type==0? 0 : conn.getPointsCount()-1);
		return String.format(UiStrings.coordinatesFormat, p.preciseX(), p.preciseY());
	}
}
