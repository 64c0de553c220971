/*
 * Drags the handles of an overhead crane to move a bridge and its trolley or to change the bridge
 * width. Either constructor pairs a crane with a bridge: starting from a crane it wraps the
 * crane's first bridge, and starting from a bridge it wraps the bridge's parent crane. update
 * moves the pointer into crane-local, unrotated coordinates and snaps it unless ALT is held. It
 * then acts on the handle type and validates the crane.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.handles.resize.OverheadCraneHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class OverheadCraneOperation extends AbstractHandleOperation {

	private EditableOverheadCrane crane;
	private EditableSingleBridge bridge;
	
	public OverheadCraneOperation(EditableOverheadCrane crane) {
		this.crane = crane;
		// Needs the crane origin to have at least one bridge.
		bridge = new EditableSingleBridge(
				crane.getOrigin().getBridges().get(0));
	}
	
	public OverheadCraneOperation(EditableSingleBridge bridge) {
		this.bridge = bridge;
		OMAbstractModelElement el = bridge.getOrigin().getParent();
		// The bridge's parent must be an OverheadCrane or this cast fails.
		this.crane = new EditableOverheadCrane((OverheadCrane) el);
	}
	
	@Override
	public void update() {
		
		float angle = crane.getRotation();
		double scale = handle.getScale();
		PrecisionPoint cur = new PrecisionPoint(getLocation());
		PrecisionPoint st = new PrecisionPoint(getStartLocation());
		
		cur.performScale(1. / scale);
		st.performScale(1. / scale);
		
		// The factor -1 subtracts the crane location; the rotation below then aligns x with the
		// crane width and y with its height.
		CoordinateRounder.translateByElementLocation(cur, crane.getModel(), -1);
		CoordinateRounder.translateByElementLocation(st, crane.getModel(), -1);
		
		CoordinateRounder.rotate(cur, -angle);
		CoordinateRounder.rotate(st, -angle);
		
		if (!isModifier(ALT))
			getSnapManager().snap(cur);
		
		OverheadCraneHandle handle = (OverheadCraneHandle) getHandle();
		switch (handle.getType()) {
		case BRIDGE_MIDDLE : {
			// The bridge position is clamped to [w, width - w] so the bridge stays inside the
			// crane: width 100 and bridge width 20 give [10, 90], so a pointer x of 95 becomes 90.
			double w = crane.getBridgeWidth() / 2;
			
			// CTRL resets the parking position to the origin's value instead of moving the bridge;
			// SHIFT likewise holds the trolley location.
			if (isModifier(CTRL)) {
				bridge.getModel().setParkingPosition(bridge.getOrigin().getParkingPosition());
			}
			else bridge.setBridgeLocation(Math.min(
					crane.getWidth() - w, Math.max(w, cur.preciseX())));
			
			if (isModifier(SHIFT)) {
				bridge.getModel().setTrolleyLocation(bridge.getOrigin().getTrolleyLocation());
			}
			else bridge.setTrolleyLocation(Math.min(
					crane.getHeight(), Math.max(0, cur.preciseY())));
		} break;
		case BRIDGE_LEFT :
		case BRIDGE_RIGHT : {
			// The width is twice the pointer's distance from the bridge location, keeping the
			// bridge centred: bridge at 40 and pointer at 55 give 30.
			crane.setBridgeWidth(Math.abs(cur.preciseX() - bridge.getBridgeLocation()) * 2);
		} break;
		}
		
		// Validity is recomputed on every drag step.
		setValid(crane.validate(Collections.emptySet()));
	}
	
	@Override
	public String getCoordinatesMessage() {
		IUnitValue<Double, LengthUnits> trolley = bridge.getModel().getTrolleyLocation();
		IUnitValue<Double, LengthUnits> park = bridge.getModel().getParkingPosition();
		StringBuilder result = new StringBuilder();
		// Parking position and trolley location, separated by a comma, each with the readable text
		// of its unit.
		result.append(String.format(UiStrings.parkingPositionFormat, park.getValue(),
				HumanReadableEnums.getText(park.getUnit())));
		result.append(",");
		result.append(String.format(UiStrings.trolleyLocationFormat, trolley.getValue(),
				HumanReadableEnums.getText(trolley.getUnit())));
		return result.toString();
	}
	
}
