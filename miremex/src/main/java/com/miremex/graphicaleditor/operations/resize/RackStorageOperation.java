/*
 * Drags the handles around a rack storage to set its top or bottom passage, its access zone or its
 * slot depth. update moves the pointer into rack-local, unrotated coordinates, rounds it and snaps
 * it unless ALT is held. Each handle type then sets one dimension, mostly from how far the pointer
 * lies beyond an edge, clamped at 0. Finally it reconnects the rack and validates it against its
 * own origin.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.handles.resize.RackStorageHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class RackStorageOperation extends AbstractHandleOperation {

	protected EditableRackStorage editable;
	
	public RackStorageOperation(EditableRackStorage run) {
		this.editable = run;
		
		setValidation(run instanceof IValidateable);
	}
	
	@Override
	public void rollback() {
		if (((RackStorageHandle) getHandle()).getType()
				== RackStorageHandle.Type.SLOT_DEPTH) {
			// For slot depth, rollback replays update at the start handle location, so the depth
			// is recomputed from that position rather than restored from a stored value.
			setLocation(getStartHandleLocation());
			update();
		}
		else super.rollback();
	}
	
	@Override
	
	public void update() {
		
		float angle = editable.getRotation();
		double scale = handle.getScale();
		PrecisionPoint cur = new PrecisionPoint(getLocation());
		
		cur.performScale(1. / scale);
		
		CoordinateRounder.translateByElementLocation(cur, editable.getModel(), -1);
		
		CoordinateRounder.rotate(cur, -angle);
		
		// Rounding happens before snapping.
		Utilities.round(cur);
		
		if (!isModifier(ALT))
			getSnapManager().snap(cur);
		
		RackStorageHandle hndl = (RackStorageHandle) this.getHandle();
		switch (hndl.getType()) {
		case TOP : {
			// Top passage is how far the pointer sits above the 0 edge: y -12 gives 12, and any
			// point inside gives 0.
			editable.setTopPassage(Math.max(0., - cur.preciseY()));
		} break;
		case BOTTOM : {
			// Bottom passage is the overshoot below the height: height 80 and y 95 give 15.
			editable.setBottomPassage(Math.max(0., cur.preciseY() - editable.getHeight()));
		} break;
		case LEFT : {
			// LEFT and RIGHT both write the single access zone value.
			editable.setAccessZone(Math.max(0., - cur.preciseX()));
		} break;
		case RIGHT : {
			editable.setAccessZone(Math.max(0., cur.preciseX() - editable.getWidth()));
		} break;
		case SLOT_DEPTH: {
			double depth = cur.preciseX();
			// The x coordinate is halved unless the first unit is single: x 60 gives depth 30.
			if (!editable.isFirstUnitActualySingle())
				depth *= 0.5;
			editable.setSlotDepth(Math.max(0., depth));
		} break;
		}
		
		editable.connect(Collections.emptySet());
		// Unlike the other operations, validation here passes the rack's origin in the set.
		setValid(editable.validate(Collections.singleton(editable.getOrigin())));
	}
	
	@Override
	public String getStatusMessage() {
		return UiStrings.resizeStatusMessage;
	}
	
	@Override
	public String getCoordinatesMessage() {
		String message = "";
		RackStorageHandle hndl = (RackStorageHandle) this.getHandle();
		switch(hndl.getType()) {
		case TOP : {
			message = formatWithUnit(UiStrings.topPassageFormat, editable.getModel().getTopPassage());
		} break;
		case BOTTOM : {
			message = formatWithUnit(UiStrings.bottomPassageFormat, editable.getModel().getBottomPassage());
		} break;
		case LEFT :
		case RIGHT : {
			message = formatWithUnit(UiStrings.accessZoneFormat, editable.getModel().getAccessZone());
		} break;
		// SLOT_DEPTH falls through to here and shows an empty message.
		default: {
			
		} break;
		}
		return message;
	}
	
	private String formatWithUnit(String pattern, IUnitValue<Double, LengthUnits> value) {
		return String.format(pattern, 
				value.getValue(), 
				HumanReadableEnums.getText(value.getUnit()));
	}
	
}
