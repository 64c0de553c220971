/*
 * Lets the editor move an overhead crane bridge, whose only placement is a parking position along
 * its crane. The location accessors convert between model units and pixels with the origin's
 * scale, and bridge locations are clamped through MaterialUtilities. getPosition and setPosition
 * map that one-dimensional location to canvas points using the parent crane's rotation and
 * position.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableSingleBridge extends AbstractOriginableEditable<OMOverheadCraneBridge>{

	private EditableOverheadCrane crane;
	
	public EditableSingleBridge(OMOverheadCraneBridge model) {
		super(model);
	}

	/**
	 * Builds a new wrapper on each call while the parent is an OverheadCrane; otherwise it returns
	 * the field's last value, which is null if no wrapper was ever built.
	 */
	public EditableOverheadCrane getEditableCrane() {
		if (getOrigin().getParent() instanceof OverheadCrane) {
			this.crane = new EditableOverheadCrane((OverheadCrane)getOrigin().getParent());
		}
		return crane;
	}
	
	public double getBridgeLocation() {
    	double parkingPosition = ScaleUtilities.toPixels(getOrigin(), getModel().getParkingPosition());
    	return MaterialUtilities.getValidBridgeLocation(getOrigin(), parkingPosition);
    }
    
    public void setBridgeLocation(double bridgeLocation) {
    	// The location is clamped before conversion, so only a valid location is written to the
    	// model.
    	bridgeLocation = MaterialUtilities.getValidBridgeLocation(getOrigin(), bridgeLocation);
    	model.setParkingPosition(ScaleUtilities.toUnits(bridgeLocation, getOrigin(), getOrigin().getParkingPosition()));    	
    }
    
	public double getTrolleyLocation() {
    	return ScaleUtilities.toPixels(getOrigin(), getModel().getTrolleyLocation());
    }
    
    public void setTrolleyLocation(double trolleyLocation) {    	
    	model.setTrolleyLocation(ScaleUtilities.toUnits(trolleyLocation, getOrigin(), getOrigin().getTrolleyLocation()));
    }
	
	@Override
	public Point getPosition() {
		// delegate the "position" work to origin parent Overhead Crane
		double bridgeLocation = getBridgeLocation();
		// The location lies on the crane's local x axis, so y starts at 0; the point is then
		// rotated by the crane's rotation and shifted by the crane's position.
		PrecisionPoint locationPoint = new PrecisionPoint(bridgeLocation, 0.0);
		if (getOrigin().getParent() instanceof OverheadCrane) {
			OverheadCrane crane = (OverheadCrane)getOrigin().getParent();
			CoordinateRounder.rotate(locationPoint, crane.getRotation());
			CoordinateRounder.translate(locationPoint, crane);
		}
		return locationPoint;
	}

	@Override
	public void setPosition(double x, double y) {
		// if has parent crane, find out local coordinates of the position
		PrecisionPoint position = new PrecisionPoint(x, y);
		if (getOrigin().getParent() instanceof OverheadCrane) {
		    OverheadCrane parent = (OverheadCrane)getOrigin().getParent();
		    // Undoes getPosition in reverse order. With the crane at (100, 50) and no rotation,
		    // (130, 70) becomes local (30, 20). Only x = 30 is kept, so movement across the crane
		    // is dropped.
		    CoordinateRounder.translate(position, parent, -1.0);
		    CoordinateRounder.rotate(position, -parent.getRotation());
		}		
		setBridgeLocation(position.preciseX());
	}
	
}
