/*
 * Drags an editable's rotation about its Z and X axes from one handle. The constructor records the
 * starting X and Z angles, and each update recomputes both angles from the drag start point and
 * the current pointer, measured around the editable's position scaled into pixel space. Z follows
 * the angle swept around that centre. X follows how far the pointer is from the centre compared
 * with a fixed radius. SHIFT rounds Z to multiples of 90, ALT disables snapping, and otherwise the
 * snap manager adjusts both angles.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.ui.UiStrings;

public class RotateXZOperation extends AbstractHandleOperation
{
	protected IEditable editable;
	/**
	 * Captured once, in the constructor. Z changes are added to initialRotationZ, and the sign of
	 * initialRotationX decides the sign of every new X angle.
	 */
	protected float initialRotationX, initialRotationZ;

	private String operationString;
	public RotateXZOperation(IEditable editable)
	{
		this(
			editable,
			UiStrings.rotateOperationName + " " + editable.getModel().getName()
		);
	}
	
	/** Specify the name of the operation.
    @param name Name of the operation */
	public RotateXZOperation(IEditable editable, String name)
	{
		this.editable = editable;
		this.operationString = name;
		initialRotationX = ((IRotatableXZ)editable).getRotationX();
		initialRotationZ = ((IRotatableXZ)editable).getRotationZ();
	}
	
	public void update()
	{
	    applyRotation();
	}
	
	/**
	 * This is the pointer distance at which the X angle reaches 0. The X angle is acos(min(1,
	 * d/50)), so d=25 gives 60 degrees, d=0 gives 90 degrees, and any d of 50 or more gives 0.
	 */
	private int radius = 50; // in pixel coordinates
	
	private void applyRotation()
	{
	    IPositionable positionable = (IPositionable) editable;
	    // The centre is scaled by the handle scale so that it is in the same pixel space as the
	    // pointer locations it is subtracted from.
	    int cx = Utilities.getScaled(positionable.getX(), getHandle().getScale());
	    int cy = Utilities.getScaled(positionable.getY(), getHandle().getScale());
	    // atan2 gives angles in the range -180 to 180 degrees, so the swept angle endAngle -
	    // startAngle can jump by 360 when the pointer crosses the negative x direction.
	    float startAngle = (float) Math.toDegrees(Math.atan2(getStartLocation().y - cy, getStartLocation().x - cx));
	    float endAngle = (float) Math.toDegrees(Math.atan2(  getLocation().y - cy,   getLocation().x - cx));
	    
	    //update Z angle:
	    float newZ;
	    // In this branch Z is taken from the pointer's absolute angle plus 90, with no reference
	    // to the start angle or initialRotationZ.
	    if (Math.abs(initialRotationX) >= 87)
	    {
	        //handle exception situation when rotation around X axis is close to +-90 degrees
	        if (isModifier(SHIFT))
	        {
	            // For example, endAngle 130 gives 130/90 = 1.44, which rounds to 1, so Z becomes
	            // 90.
	            newZ = 90 * Math.round((endAngle) /  90f);
	        }
	        else if (isModifier(ALT))
	        {
	            newZ = endAngle + 90;
	        }
	        else
	        {
	            // The pointer's distance from the centre is passed to the snap manager together
	            // with the angle.
	            int distance = (int)Math.hypot(getLocation().x - cx, getLocation().y - cy);
	            newZ = getSnapManager().getSnappedAngle(endAngle + 90, distance);
	        }
	    }
	    else
	    {
	        if (isModifier(SHIFT))
	        {
	            // For example, initial Z 10, start angle 0 and end angle 50 give 50/90 = 0.56,
	            // which rounds to 1, so Z becomes 10 + 90 = 100.
	            newZ = initialRotationZ + 90 * Math.round((endAngle - startAngle) / 90f);
	        }
	        else if (isModifier(ALT))
	        {
	            newZ = initialRotationZ + (endAngle - startAngle);
	        }
	        else
	        {
	            int distance = (int)Math.hypot(getLocation().x - cx, getLocation().y - cy);
	            newZ = getSnapManager().getSnappedAngle(initialRotationZ + (endAngle - startAngle), distance);
	        }
	    }
	    newZ = Utilities.getRoundedAngle(newZ);

	    // apply to bounds:
    	((IRotatableXZ)editable).setRotationZ(newZ);
	    
	    //update X angle
        double maxDistance = radius;
        double currentDistance = Math.hypot(getLocation().x - cx, getLocation().y - cy);
        
        // Capping the ratio at 1 keeps acos defined outside the radius. acos returns 0 to 90
        // degrees here, so X is never negative before the sign step below.
        float newX = (float)Math.toDegrees(Math.acos(Math.min(1, currentDistance / maxDistance)));
        if (!isModifier(ALT))
        {
            // Unlike Z, the X angle is snapped with a fixed distance of 100.0 rather than the
            // pointer distance.
            newX = getSnapManager().getSnappedAngle(newX, 100.0);
        }
        
        // The sign is copied from the starting X angle, so a starting angle of 0 always gives a
        // positive X.
        newX *= initialRotationX < 0 ? (-1) : 1;
        newX = Utilities.getRoundedAngle(newX);
        
        // apply to bounds:
        ((IRotatableXZ)editable).setRotationX(newX);
	}
	
	public String getOperationString()
	{
		return operationString;
	}
	
	public String getStatusMessage()
	{
		return UiStrings.handleDragStatus;
	}

	@Override
	public String getCoordinatesMessage()
	{
	    IRotatableXZ rotatable = (IRotatableXZ) editable;
		
		// Both angles are shown with one decimal place, followed by the degree sign.
		return String.format(
			"AngleX=%4.1f\u00B0, AngleZ=%4.1f\u00B0",
			rotatable.getRotationX(), rotatable.getRotationZ()
		);
	}
}
