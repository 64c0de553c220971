/*
 * Resizes a 3D object uniformly by turning a handle drag into a scale factor. setHandle records
 * the object's initial scaled bounds. updateEditable moves the pointer into the object's local,
 * unrotated frame and divides its dominant coordinate by the far corner of those bounds. It
 * multiplies the origin's scale by that ratio, rounds the result and writes it to the model, then
 * reconnects and validates. rollback restores the origin's scale.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CoordinateRounder;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class Object3DResizeOperation extends AbstractHandleOperation {

	private EditableObject3D editableObject;
	protected PrecisionPoint basePoint = new PrecisionPoint(0, 0);
	/**
	 * Filled in setHandle; its far corner is the reference distance that the pointer is compared
	 * with.
	 */
	private PrecisionRectangle initialBounds = new PrecisionRectangle();
	
	public Object3DResizeOperation(EditableObject3D editableObject) {
		this.editableObject = editableObject;
		operationString = UiStrings.resizeOperationPrefix + " " + editableObject.getModel().getName();
		setValidation(editableObject instanceof IValidateable);
	}
	
	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		if (editableObject != null) {
			CoordinateRounder.getElementLocation(editableObject.getModel(), basePoint);
			editableObject.getScaledBounds(initialBounds);
		}
	}
	
	@Override
	public void update() {
		updateEditable();
		super.update();
	}

	protected void updateEditable() {
		PrecisionPoint location = new PrecisionPoint(getLocation());
		location.performScale(1 / getHandle().getScale());
			// Subtracting the object position and then rotating by the negative rotation expresses
			// the pointer in the object's own axes.
			location.translate(-editableObject.getX(), -editableObject.getY());
		CoordinateRounder.rotate(location, -editableObject.getRotation());
		
		if (!isModifier(ALT))
			getSnapManager().snap(location);
		
		double w = initialBounds.preciseWidth();
		double h = initialBounds.preciseHeight();
		// x and y are the far corner of the initial bounds, for example bounds at x 0 with width
		// 100 give 100.
		double x = initialBounds.preciseX() + w;
		double y = initialBounds.preciseY() + h;
		Dimension delta = getDelta();
        double dw = delta.preciseWidth();
        double dh = delta.preciseHeight();
        double locationX = location.preciseX();
        double locationY = location.preciseY();
        
      
        
        double scaleInv = 1.0;
        
        // The axis with the larger absolute local coordinate drives the ratio: local (120, 40)
        // against a far corner x of 100 gives 1.2.
        if (Math.abs(locationX) > Math.abs(locationY)) {
        	scaleInv = CoordinateRounder.isZero(x) ? 1.0
        			: location.preciseX() / x;
        } else {
        	// A zero corner would divide by zero, so the ratio falls back to 1.
        	scaleInv = CoordinateRounder.isZero(y) ? 1.0 
        			: location.preciseY() / y;
        }
                
        // The absolute value keeps the ratio positive when the pointer crosses to the negative
        // side of an axis.
        scaleInv = Math.abs(scaleInv);
        
        // Scaling starts from the origin's scale, not the live model scale, so repeated updates do
        // not compound: origin 1.5 times ratio 1.2 gives 1.8.
        double scale = editableObject.getOrigin().getScale();
        
        // A zero ratio leaves the origin scale unchanged rather than collapsing it to 0.
        if (!CoordinateRounder.isZero(scaleInv)) {
        	scale *= scaleInv;
        }
        // Scales of 0.01 or less are written unrounded; below 0.5 a precision of 2 is passed,
        // otherwise 1.
        if (scale > 0.01) {
	        int precision = 1;
	        if (scale < 0.5) {
	        	precision = 2;
	        }
	        scale = CoordinateRounder.round((float) scale, precision);
        }
        editableObject.getModel().setScale((float) scale);
        
		// Connections and validity are refreshed against an empty set after each scale change.
		if (editableObject instanceof Connectable)
			((Connectable) editableObject).connect(Collections.emptySet());
		if (isValidation() && editableObject instanceof IValidateable)
			setValid(((IValidateable) editableObject).validate(Collections.emptySet()));
	}
	
	@Override
	public void rollback() {
		editableObject.getModel().setScale(editableObject.getOrigin().getScale());
	}

	@Override
	public String getCoordinatesMessage() {
		// The stored scale is multiplied by 100 before formatting.
		return String.format(UiStrings.scaleFormat, editableObject.getModel().getScale() * 100);
	}

}
