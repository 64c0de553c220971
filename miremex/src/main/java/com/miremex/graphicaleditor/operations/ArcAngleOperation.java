package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.Point;

/**
 * Drags one end of an arc around its center, changing start angle or span while size and position
 * stay.
 */
public class ArcAngleOperation extends AbstractHandleOperation
{

	private Point pointerLocation = new Point();

	private EditableArc arc;
	private double startDegrees;
	private double endDegrees;

	public ArcAngleOperation(EditableArc arc)
	{
		super();

		this.arc = arc;
		// Adds 90 to match the atan2(x, y) angles used in update(); degrees - 90 converts back.
		this.startDegrees = arc.getStartAngle() + 90;
		// Both angles are taken once, so each update() works from the arc as it was when the drag
		// began.
		this.endDegrees = startDegrees + arc.getAngle();
	}

	@Override
	public String getStatusMessage()
	{
		return UiStrings.arcStatusMessage;
	}

	@Override
	public String getCoordinatesMessage()
	{
		return "";
	}

	@Override
	public void setStartLocation(Point p)
	{
		super.setStartLocation(p);
	}

	@Override
	public void setLocation(Point p)
	{
		// Remember the raw pointer location for update().
		this.pointerLocation.setLocation(p); 
		super.setLocation(p);
	}

	@Override
	public void update()
	{
		// The reference point of the arc, relative to 0,0 point of the canvas
		double centerX = arc.getX();
		double centerY = arc.getY();

		// Position of input point in canvas coordinates 
		// ('fake' zero point is the same as in top-left point of canvas, 
		// for another points the left-right transform is the same).
		double x = this.pointerLocation.x / getHandle().getScale() - centerX;
		// The pointer is in scaled screen units; dividing by the handle scale gives model units
		// relative to the arc's reference point.
		double y = this.pointerLocation.y / getHandle().getScale() - centerY;

		double rx = arc.getWidth() / 2.0;
		double ry = arc.getHeight() / 2.0;

		double alpha = Math.toRadians(arc.getRotation());

		// Position of input point, relative to 0,0 point of the center of the ellipse
		double x2 = x * Math.cos(alpha) + y * Math.sin(alpha);
		double y2 = -y * Math.cos(-alpha) + x * Math.sin(alpha);

		// Rotate around center to be in one line with point.
		// Now need to compute normalized rotation on ellipse's circumference
		// using arc-tangent function to get angle 
		// with 0 degree of ellipse's right point.
		double degrees = Math.toDegrees(Math.atan2(x2 / rx, y2 / ry));
		// Result value will be between -180 ... 180

		if (isModifier(SHIFT))
		{
			// Shift snaps to quarter turns, e.g. 130 becomes 90.
			degrees = 90 * Math.round(degrees / 90);
		}
		else if (!isModifier(ALT))
		{
			// Alt turns snapping off; the snap radius is passed in screen pixels.
			degrees = getSnapManager().getSnappedAngle((float) degrees,
					(int) (Math.hypot(x2, y2) * getHandle().getScale()));
		}

		// An odd handle type is the start handle: the end angle stays fixed.
		if ((((ArcEndPointHandle) getHandle()).getType() & 1) > 0)
		{
			arc.setStartAngle(Utilities.getRoundedAngle((float) (degrees - 90)));

			// Convert to arc property value.
			double totalAngle = endDegrees + 360 - degrees;

			// Keeps the span within -360..360, e.g. end 270, pointer 90 gives 540, then 180.
			while (totalAngle > 360)
				totalAngle -= 360;
			while (totalAngle < -360)
				totalAngle += 360;

			totalAngle = Utilities.getRoundedAngle((float) totalAngle);

			arc.setAngle(totalAngle);
		}
		else
		{
			// Convert to arc property value.
			double totalAngle = degrees + 360 - startDegrees;

			while (totalAngle > 360)
				totalAngle -= 360;
			while (totalAngle < -360)
				totalAngle += 360;

			totalAngle = Utilities.getRoundedAngle((float) totalAngle);

			arc.setAngle(totalAngle);
		}
	}

	@Override
	public String getOperationString(){
		return UiStrings.arcOperationName;
	}

}
