/*
 * Slides a transition's icon along the transition's polyline as the pointer drags it. setLocation
 * keeps a precise copy of the pointer. update unscales that copy, makes it relative to the
 * transition's position, and measures it against the transition's points to get an offset. The
 * offset is then snapped unless ALT is held, rounded, and stored on the transition.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class TransitionIconMoveOperation extends AbstractHandleOperation
{
	private EditableTransition transition;
	/**
	 * This is refreshed on every setLocation call, so update always works from the latest pointer
	 * position.
	 */
	private PrecisionPoint mouseLocation = new PrecisionPoint();
	
	public TransitionIconMoveOperation(EditableTransition transition)
	{
		this.transition = transition;
	}
	
	public String getStatusMessage()
	{
		return UiStrings.handleDragStatus;
	}

	@Override
	public String getCoordinatesMessage()
	{
		return "";
	}
	
	public void setStartLocation(Point p)
	{
		super.setStartLocation(p);
	}
	public void setLocation(Point p)
	{
		mouseLocation.setLocation(p);
		super.setLocation(p);
	}
	
	public void update()
	{
		double posX = transition.getX(), posY = transition.getY();
		PrecisionPoint relative = new PrecisionPoint(mouseLocation);
		// The pointer is first divided by the handle scale into model units, then shifted by the
		// transition's position so it is in the same frame as the transition's points.
		relative.scale(1.0/getHandle().getScale());
		relative.translate(-posX, -posY);
		
		double offset = CoordinateRounder.getOffsetOnPolyline(transition.getPoints(), relative);
		
		// ALT keeps the raw offset, without snapping.
		if(!isModifier(ALT))
			offset = getSnapManager().getSnapped(offset);
		
		offset = Utilities.getRounded(offset);
		
		transition.setIconOffset(offset);
	}
	public String getOperationString()
	{
		return UiStrings.moveTransitionIconOperationName;
	}
}
