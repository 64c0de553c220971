/*
 * Drags the begin, end or size handle of a side road element along its parent segment. setHandle
 * records the handle type and the element's initial offset, length and width. updateEditable
 * projects the pointer onto an offset along the parent segment. Depending on the handle, it moves
 * the begin while keeping the far end fixed, stretches the length, or sets the width from the
 * pointer's distance to the element. Values are snapped unless ALT is held, and rollback restores
 * all three initial values.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.ParkingLotHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.ui.UiStrings;
import com.miremex.ui.RoadPointUtilities;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ParkingLotResizeOperation extends AbstractHandleOperation {

	protected ParkingLotHandle.Type type;
	
	private AbstractEditableSideRoadElement<?> sideRoad;
	
	protected Point base = new Point(0, 0);
	protected Dimension initialSize;
	protected Point initialPosition;
	
	protected double initialOffset;
	protected double initialLength;
	protected double initialWidth;
	
	protected double[] initialCenter;
	
	protected PrecisionPoint basePoint = new PrecisionPoint();
	protected PrecisionPoint location = new PrecisionPoint();
	
	private String operationText;

	public ParkingLotResizeOperation(IEditable editable) {
		this(editable, UiStrings.resizeOperationPrefix + " " + editable.getModel().getName());
	}

	public ParkingLotResizeOperation(IEditable editable, String operationTest) {
		// The editable must be an AbstractEditableSideRoadElement or this cast fails.
		this.sideRoad = (AbstractEditableSideRoadElement<?>) editable;
		
		this.operationText = operationTest;
		
		setValidation(editable instanceof IValidateable);
	}
	
	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		// The handle must be a ParkingLotHandle; its type selects the branch in updateEditable.
		type = ((ParkingLotHandle)handle).getType();
		if(sideRoad != null){
			basePoint.setLocation(getStartLocation());
			basePoint.performScale(1 / handle.getScale());
			
			// These three values are the only state rollback restores.
			initialLength = sideRoad.getLength();
			initialOffset = sideRoad.getOffset();
			initialWidth = sideRoad.getWidth();
		}
	}
	
	@Override
	public void update() {
		updateEditable();
		super.update();
	}

	protected void updateEditable() {
		location.setLocation(getLocation());
		location.performScale(1 / handle.getScale());

		// The model's parent must be an ISegmentModel; the pointer is reduced to an offset along
		// it.
		double offset = RoadPointUtilities.getOffsetOnSegment((ISegmentModel) ((AbstractSideRoadMarkup<?>) sideRoad.getModel()).getParent(), location);
		if (type == ParkingLotHandle.Type.begin) {
			// The offset is snapped before the length is derived from it.
			double newOffset = snapDistance(offset);
			// Length shrinks by the signed movement so the far end stays put: sign 1, initial
			// offset 10, length 50, new offset 15 gives dSign 5 and length 45, still ending at 60.
			// Dragging past the end clamps the length to 0.
			double dSign = sideRoad.getSign() * (newOffset - initialOffset);
			double newLength = Math.max(0, initialLength - dSign);
			sideRoad.setOffset(newOffset);
			sideRoad.setLength(newLength);
		}
		else if (type == ParkingLotHandle.Type.end) {
			// Length is the signed distance from the initial offset, clamped at 0 and then
			// snapped; the offset itself is not changed.
			double newLength = snapDistance(Math.max(0, sideRoad.getSign() * (offset - initialOffset)));
			sideRoad.setLength(newLength);
		}
		else if (type == ParkingLotHandle.Type.size)	{
			// The width is the distance from the pointer to the element's point at the projected
			// offset, for example 6 when the pointer lies 6 units to the side of that point.
			PrecisionPoint pt = new PrecisionPoint();
			sideRoad.getPointByOffset(pt, offset);
			double width = snapDistance(location.getDistance(pt));
			sideRoad.setWidth(width);
		}

		if (isValidation() && sideRoad instanceof IValidateable)
			setValid(((IValidateable) sideRoad).validate(Collections.emptySet()));
	}
	
	/**
	 * Returns the distance unchanged while ALT is held.
	 */
	private double snapDistance(double distance){
		if(!isModifier(ALT))
			distance = getSnapManager().getSnapped(distance);
		return distance;
	}
	
	@Override
	public void rollback() {
		sideRoad.setOffset(initialOffset);
		sideRoad.setLength(initialLength);
		sideRoad.setWidth(initialWidth);
	}

	@Override
	public String getOperationString() {
		return operationText;
	}
	
	@Override
	public String getStatusMessage() {
		return UiStrings.resizeStatusMessage;
	}
	
	@Override
	public String getCoordinatesMessage() {
		// Uses a fixed, unlocalised format with one decimal.
		return String.format("Offset: %.1f, Length: %.1f", sideRoad.getOffset(), sideRoad.getLength());
	}

}
