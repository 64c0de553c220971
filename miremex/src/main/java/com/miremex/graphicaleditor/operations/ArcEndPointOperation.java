package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Drags an arc end point; with Ctrl, or for degenerate arcs, it rotates the end, otherwise it
 * scales and moves the arc so the dragged end follows the pointer.
 */
public class ArcEndPointOperation extends AbstractHandleOperation
{

	private Point pointerLocation = new Point();

	private EditableArc arc;
	private double startDegrees;
	private double endDegrees;
	private Point centerPoint;
	private Dimension size;
	private float rotation;

	public ArcEndPointOperation(EditableArc arc)
	{
		super();

		this.arc = arc;

		this.startDegrees = arc.getStartAngle() + 90;
		this.endDegrees = startDegrees + arc.getAngle();

		// Center, size and rotation are captured once, so every update() starts from the arc's
		// original geometry.
		this.centerPoint = new PrecisionPoint(arc.getX(), arc.getY());
		this.size = new PrecisionDimension(arc.getWidth(), arc.getHeight());

		this.rotation = arc.getRotation();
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
		// Position of input point in canvas coordinates
		// ('fake' zero point is the same as in top-left point of canvas,
		// for another points the left-right transform is the same).
		double x = this.pointerLocation.preciseX() / getHandle().getScale() - centerPoint.x;
		double y = this.pointerLocation.preciseY() / getHandle().getScale() - centerPoint.y;

		double rx = size.preciseWidth() / 2.0;
		double ry = size.preciseHeight() / 2.0;

		double alpha = Math.toRadians(rotation);

		// Position of input point, relative to 0,0 point of the center of the ellipse
		double x2 = x * Math.cos(alpha) + y * Math.sin(alpha);
		double y2 = -y * Math.cos(-alpha) + x * Math.sin(alpha);

		// A span of about 0 or 360 degrees, or a width or height under 1, leaves no usable chord,
		// so rotation mode is forced.
		boolean coastRotationMode = Math.abs((startDegrees - endDegrees) % 360) < 1.0 || arc.getWidth() < 1.0
				|| arc.getHeight() < 1.0;

		if (isModifier(CTRL) || coastRotationMode)
		{
			// Rotation mode
			double degrees = Math.toDegrees(Math.atan2(x2 / rx, y2 / ry));
			// Result value will be between -180 ... 180

			if (isModifier(SHIFT))
			{
				degrees = 90 * Math.round(degrees / 90);
			}
			else if (!isModifier(ALT))
			{
				degrees = getSnapManager().getSnappedAngle((float) degrees,
						(int) (Math.hypot(x2, y2) * getHandle().getScale()));
			}

			// Same angle handling as ArcAngleOperation: an odd type moves the start and keeps the
			// end fixed.
			if ((((ArcEndPointHandle) getHandle()).getType() & 1) > 0)
			{
				arc.setStartAngle(Utilities.getRoundedAngle((float) (degrees - 90)));

				// Convert to arc property value.
				double totalAngle = endDegrees + 360 - degrees;

				// Keeps the span within -360..360.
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
		else
		{
			// Not a point rotation mode
			// Pointer position in the ellipse's own axes, normalized by its radii.
			double normX = (x * Math.cos(alpha) + y * Math.sin(alpha)) / rx;
			double normY = (y * Math.cos(alpha) - x * Math.sin(alpha)) / ry;

			// Angle size
			boolean start = (((ArcEndPointHandle) getHandle()).getType() & 1) > 0;
			boolean moreThenPI = Math.abs(arc.getAngle()) < 180.0 ^ arc.getAngle() < 0.0;

			double kx1 = Math.sin(Math.toRadians(this.startDegrees));
			double ky1 = -Math.cos(Math.toRadians(this.startDegrees));

			double kx2 = Math.sin(Math.toRadians(endDegrees));
			double ky2 = -Math.cos(Math.toRadians(endDegrees));

			try
			{
				// Chord between the end points
				Vector p1 = new Vector(start ? (kx1 - kx2) : (kx2 - kx1), start ? (ky1 - ky2) : (ky2 - ky1));
				// From the fixed end point to the center
				Vector p2 = new Vector(start ? -kx2 : -kx1, start ? -ky2 : -ky1);
				// From the fixed end point to the pointer
				Vector p3 = new Vector(normX + p2.x, normY + p2.y);

				// Scale factor: new chord length over old, e.g. a pointer twice as far from the
				// fixed end doubles width and height.
				double augment = p3.getLength() / p1.getLength();

				// Distance from the chord midpoint to the center, used to place the center beside
				// the new chord.
				double h = p2.getSubtracted(p1.getDivided(2)).getLength();
				// result divide drawing into two parts.
				// Third point of triangle, that will be in the second part is on the drawing
				// circumference only if one of 2 boolean conditions is opposite to another.
				boolean rightSide = !(moreThenPI ^ !start);

				// New center relative to the fixed end: midpoint of the new chord plus a
				// perpendicular offset of h scaled by augment.
				Vector p4 = p3.getOrthogonalComplement().getDivided(p3.getLength())
						.getMultiplied((rightSide ? 1 : -1) * augment * h).getAdded(p3.getDivided(2));

				// The center shift is mapped back from unit-circle units by the radii and the
				// arc's rotation.
				double shiftX = (p4.x - p2.x) * Math.cos(alpha) * rx - (p4.y - p2.y) * Math.sin(alpha) * ry;
				double shiftY = (p4.y - p2.y) * Math.cos(alpha) * ry + (p4.x - p2.x) * Math.sin(alpha) * rx;

				double cx = Utilities.getRounded(centerPoint.preciseX() + shiftX);
				double cy = Utilities.getRounded(centerPoint.preciseY() + shiftY);

				double newRX = Utilities.getRounded(size.preciseWidth() * augment);
				double newRY = Utilities.getRounded(size.preciseHeight() * augment);

				arc.setX(cx);
				arc.setY(cy);

				arc.setWidth(newRX);
				arc.setHeight(newRY);

				// rotate start or end point.

				double angleShift = Utilities
						.getRoundedAngle((float) ((startDegrees - Math.toDegrees(
								Math.atan2(p1.y, p1.x) - Math.atan2(p3.y, p3.x)) + 540) % 360 - 180 - 90));

				// The span is not changed, so the scaled arc keeps its angle.
				arc.setStartAngle(angleShift);
			}
			catch (NumberFormatException e)
			{
				// Leave the arc as it is.
			}
		}

	}

	@Override
	public String getOperationString()
	{
		return UiStrings.arcOperationName;
	}

}
