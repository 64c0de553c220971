/*
 * Moves one point of a curve. When the model uses control points, they are laid out in triples: an
 * index divisible by 3 is an anchor, and the others are the handles beside it. setHandle records
 * the index, the curve origin and the start location, then movePoint checks whether a dragged
 * handle and its opposite handle are mirror images about their shared anchor. update turns the
 * pointer into curve-relative coordinates, snaps and unrotates it, and rewrites the affected
 * points. After each write the origin is re-read, because the curve's position can change.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.ui.CoordinateRounder;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * This class implements operations for moving one point in curves.
 *
 */
public class CurvePointMoveOperation extends PointMoveOperation
{
	private int pointIndex;
	/**
	 * Set by movePoint. update reads them only when a handle is dragged and the curve was
	 * collinear when the drag started.
	 */
	private int oppositeIndex = 0;
	private int anchorIndex = 0;
	/**
	 * Computed once per setHandle call. It is true when the opposite handle mirrors the dragged
	 * one about the anchor, within 0.001.
	 */
	private boolean collinear = false;
	
	private EditableCurve curve;
	private double originX;
	private double originY;
	private PrecisionPoint relativeLocation = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
	private PrecisionPoint originalPoint = new PrecisionPoint();
	private PrecisionPoint mirroredPoint = new PrecisionPoint();
	
	/**
	 * This is the CTRL state the points were last computed with. update reads this field, not the
	 * live modifier.
	 */
	private boolean ctrlPressed = false;

	public CurvePointMoveOperation(IEditable curve)
	{
		super(curve);
		this.curve = (EditableCurve) curve;
		originX = ((IPositionable)curve).getX();
		originY = ((IPositionable)curve).getY();
	}
	
	public void setHandle(AbstractHandle locationHandle)
	{
		super.setHandle(locationHandle);
		pointIndex = ((PointHandle)locationHandle).getPointIndex();
		this.originX = curve.getX();
		this.originY = curve.getY();
		
		// The drag starts from the handle's own location, so the first update reproduces the point
		// where it already is.
		this.setStartLocation(locationHandle.getLocation());
		
		movePoint();
	}

	public void setModifiers(int modifiers)
	{
		super.setModifiers(modifiers);
		// When the CTRL state differs from the recorded CTRL state, the drag is rolled back and
		// replayed from the same pointer location, so the new modifiers act on the original
		// points. Otherwise the CTRL state is recorded for update.
		if (getLocation() != null && isModifier(CTRL)^ctrlPressed)
		{
			Point saveLoc = getLocation();
			rollback();
			ctrlPressed = isModifier(CTRL);
			setLocation(saveLoc);
			update();
		}
		else
			ctrlPressed = isModifier(CTRL);
	}
	
	public void update()
	{
		boolean control = curve.getModel().isControlPoints();
		
		// For example, a pointer at (300,200) with scale 2 and origin (100,50) gives (50,50).
		relativeLocation.setPreciseX(getLocation().preciseX() / getHandle().getScale()	- originX);
		relativeLocation.setPreciseY(getLocation().preciseY() / getHandle().getScale()	- originY);
		if(!isModifier(ALT))
			getSnapManager().snap(relativeLocation);
		
		// Groupable curves are rotated by the negated rotation, so the point is expressed in the
		// curve's unrotated frame.
		if(curve instanceof AbstractGroupableEditable)
			CoordinateRounder.rotate(relativeLocation, -curve.getRotation());
		
		Utilities.round(relativeLocation);
		PointList points;
		// For IOriginable curves, the points are read with the origin element swapped in as the
		// model, and the real model is restored right after.
		if(curve instanceof IOriginable)
		{
			OMAbstractGraphicalElement buf = curve.getModel();
			OMAbstractModelElement origin = ((IOriginable)curve).getOrigin();
			curve.setModel(origin);
			points = curve.getPoints();
			curve.setModel(buf);
		}
		else
			points = curve.getPoints();

		
		//Modify extended point as well
		if (control)
		{
			if (pointIndex % 3 == 0)
			{
				
				if (ctrlPressed)
				{
					// CTRL on an anchor pulls out its handles. The pointer becomes the following
					// handle, and the preceding handle, or the last point when the anchor is index
					// 0, is set to the reflection 2*anchor - pointer. For example, anchor (10,10)
					// and pointer (14,13) give (6,7).
					points.setPoint(relativeLocation, pointIndex + 1);
					points.getPoint(originalPoint, pointIndex);
					
					int mirroredPointIndex = (pointIndex == 0) ? points.size() - 1 : pointIndex - 1;
					mirroredPoint.setPreciseLocation(2 * originalPoint.preciseX() - relativeLocation.preciseX(), 2 * originalPoint.preciseY() - relativeLocation.preciseY());
					Utilities.round(mirroredPoint);
					points.setPoint(mirroredPoint, mirroredPointIndex);
				}
				else
				{
					// Without CTRL, the anchor moves and both neighbouring handles shift by the
					// same delta. For example, an anchor moved from (10,10) to (12,15) moves a
					// handle at (8,10) to (10,15).
					points.getPoint(originalPoint, pointIndex);
					
					points.setPoint(relativeLocation, pointIndex);
					
					int mirroredPointIndex = (pointIndex == 0) ? points.size() - 1 : pointIndex - 1;
					points.getPoint(mirroredPoint, mirroredPointIndex);
					mirroredPoint.setPreciseLocation(mirroredPoint.preciseX() + relativeLocation.preciseX() - originalPoint.preciseX(), mirroredPoint.preciseY() + relativeLocation.preciseY() - originalPoint.preciseY());
					Utilities.round(mirroredPoint);
					points.setPoint(mirroredPoint, mirroredPointIndex);
					
					points.getPoint(mirroredPoint, pointIndex+1);
					mirroredPoint.setPreciseLocation(mirroredPoint.preciseX() + relativeLocation.preciseX() - originalPoint.preciseX(), mirroredPoint.preciseY() + relativeLocation.preciseY() - originalPoint.preciseY());
					Utilities.round(mirroredPoint);
					points.setPoint(mirroredPoint, pointIndex+1);
				}
			}
			
			else
			{
				// When a handle is dragged and the pair was collinear, the opposite handle is
				// reflected through the anchor. CTRL breaks that link.
				if (collinear && !ctrlPressed)
				{
					points.getPoint(originalPoint, anchorIndex);
					mirroredPoint.setPreciseLocation(2 * originalPoint.preciseX() - relativeLocation.preciseX(), 2 * originalPoint.preciseY() - relativeLocation.preciseY());
					Utilities.round(mirroredPoint);
					points.setPoint(mirroredPoint, oppositeIndex);
				}
				Utilities.round(relativeLocation);
				points.setPoint(relativeLocation, pointIndex);
			}
		}
		else
		{
			Utilities.round(relativeLocation);
			points.setPoint(relativeLocation, pointIndex);
		}
		
		
		curve.setPoints(points);
        if(isValidation())
        {
            setValid(((IValidateable)curve).validate(Collections.emptySet()));
        }
		this.originX = curve.getX();
		this.originY = curve.getY();
	}
	
	private void movePoint()
	{
		if (curve.getModel().isControlPoints())
		{
			OMPointList points = curve.getModel().getPointList();
			// A handle at index%3==1 belongs to the anchor just before it, and its opposite is two
			// before it, or the last point when the index is 1. Any other index pairs with the
			// anchor after it and the point two after it, and the last point wraps to anchor 0 and
			// opposite 1. For example, index 4 gives anchor 3 and opposite 2. Anchor indices also
			// reach the else branch, but update never reads the result for them.
			if (pointIndex % 3 == 1)
			{
				if (pointIndex == 1)
					oppositeIndex =  points.size() - 1;
				else 
					oppositeIndex = pointIndex - 2;
				anchorIndex = pointIndex - 1;
			}
			else
			{
				if (pointIndex == points.size()-1)
				{
					oppositeIndex = 1;
					anchorIndex = 0;
				}
				else
				{
					oppositeIndex = pointIndex + 2;
					anchorIndex = pointIndex + 1;
				}
			}
			
			OMPoint2D modified = (OMPoint2D) points.get(pointIndex);
			OMPoint2D anchor = (OMPoint2D) points.get(anchorIndex);
			OMPoint2D opposite = (OMPoint2D) points.get(oppositeIndex);
			
			// Tests whether modified + opposite equals 2*anchor, which means the anchor is their
			// midpoint. For example, (4,0), (5,0) and (6,0) give 4 - 10 + 6 = 0.
			collinear = Math.abs(modified.preciseX() - 2*anchor.preciseX() + opposite.preciseX()) < .001 && 
 						Math.abs(modified.preciseY() - 2*anchor.preciseY() + opposite.preciseY()) < .001 ;
		}
	}
	
	@Override
	protected void cleanUpPoints()
	{
		if(curve instanceof INormalizable)
			((INormalizable)curve).normalize(null);
	}
}
