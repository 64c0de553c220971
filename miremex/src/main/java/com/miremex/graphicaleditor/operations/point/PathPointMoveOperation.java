/*
 * Moves one point of a path. Nodes sit at indices divisible by 3, and each node is followed by two
 * handles. setHandle records the index, the origin and the start location, then movePoint checks
 * whether the dragged handle and the other handle of the same triple point in roughly opposite
 * directions from the triple's node. applyMove turns the pointer into path-relative coordinates
 * and snaps it unless ALT is held or a rollback is running. It then moves a node with its handles,
 * or moves a handle and optionally rescales the paired handle. cleanUpPoints merges a node dropped
 * onto a neighbouring node and then normalizes the path.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PathHandle;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/** 
 * This class implements moving of one point of a path together with its bezier handles.
 */
public class PathPointMoveOperation extends PointMoveOperation
{
	private int pointIndex;
	private int nextIndex = 0;
	private int prevIndex = 0;
	private boolean collinear = false; // being collinear means that bezier handles are aligned along the same line
	/**
	 * The handles count as collinear when the angle between their vectors from the node is within
	 * 5 degrees of 180. For example, an angle of 176 degrees counts and 174 does not.
	 */
	private static final double ANGLE_TOLERANCE = 5.0; //if the angle between two handles has a deviation from 180 degrees less than this, the handles are considered collinear
	
	private IEditable editable;
	private double originX;
	private double originY;
	private PrecisionPoint relativeLocation = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
	private PrecisionPoint pointAt = new PrecisionPoint();
	private PrecisionPoint nextPoint = new PrecisionPoint();
	private PrecisionPoint prevPoint = new PrecisionPoint();
	private PrecisionPoint adjustedPoint = new PrecisionPoint();
	
	/**
	 * The handle branch of applyMove reads this recorded flag, while the node branch reads
	 * isModifier(CTRL) directly.
	 */
	private boolean ctrlPressed = false;

	public PathPointMoveOperation(IEditable curve)
	{
		super(curve);
		this.editable = curve;
		originX = ((IPositionable)curve).getX();
		originY = ((IPositionable)curve).getY();
	}
	
	public void setHandle(AbstractHandle locationHandle)
	{
		super.setHandle(locationHandle);
      pointIndex = ((PathHandle)locationHandle).getPointIndex();
      this.originX = ((IPositionable)editable).getX();
      this.originY = ((IPositionable)editable).getY();
      
      this.setStartLocation(locationHandle.getLocation());
      
      movePoint();
	}

	public void setModifiers(int modifiers)
	{
		super.setModifiers(modifiers);
		// When the CTRL state differs from the recorded CTRL state, the move is rolled back and
		// replayed so the new modifiers start from the original points.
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
		
	private void movePoint()
	{
		PointList points = ((IPointable)editable).getPoints();
		
		//Check whether the handles around the point being moved are collinear
		if (pointIndex > 0)
		{
			if (pointIndex%3 == 1)
			{
				// For index%3==1, the node is one before and the paired handle one after. For
				// index%3==2, the paired handle is one before and the node two before. Either way,
				// prevIndex is the node at the start of the triple.
				nextIndex = pointIndex + 1;
				prevIndex = pointIndex - 1;
			}
			else
			{
				nextIndex = pointIndex - 1;
				prevIndex = pointIndex - 2;
			}
			
			points.getPoint(prevPoint, prevIndex);
			points.getPoint(pointAt, pointIndex);
			points.getPoint(nextPoint, nextIndex);
		
			Vector prevVector = new Vector(prevPoint);
			Vector resVector = new Vector(pointAt).getSubtracted(prevVector);
			Vector oppositeResVec = new Vector(nextPoint).getSubtracted(prevVector);
			
			collinear = Math.abs(CoordinateRounder.getAngleBetween(resVector, oppositeResVec) - 180.0) < ANGLE_TOLERANCE;
		}
	}
	
	public void rollback()
	{
		setLocation(this.getStartHandleLocation());
		// Passing true skips snapping, so the point returns exactly to the handle's starting
		// location.
		applyMove(true);
	}
	
	public void update()
	{
		applyMove(false);
	}
	
	private void applyMove(boolean rollback)
	{
		relativeLocation.setPreciseX(getLocation().preciseX() / getHandle().getScale()	- originX);
		relativeLocation.setPreciseY(getLocation().preciseY() / getHandle().getScale()	- originY);
		
		// Only AbstractGraphicalEditable supplies a position here. Other editables keep (0,0), so
		// for them snapping works on relative coordinates.
		PrecisionDimension oldPos = new PrecisionDimension(0.0, 0.0);
		if(editable instanceof AbstractGraphicalEditable)
		{
			AbstractGraphicalEditable ageEditable = (AbstractGraphicalEditable) editable;
			oldPos.setPreciseSize(ageEditable.getX(), ageEditable.getY());
		}
		
		if(!isModifier(ALT) && !rollback)
		{
			// Snapping runs in absolute coordinates, and the editable's position is removed again
			// afterwards.
			relativeLocation.translate(oldPos);
			getSnapManager().snap(relativeLocation);
			// Wall snapping applies only to nodes, never to handles.
			if (pointIndex%3 == 0 && editable instanceof EditableWall)
			{
				EditableWall wall = (EditableWall)editable;
				wall.snap(relativeLocation);
			}
			relativeLocation.translate(oldPos.getNegated());
		}
		
		PointList points = ((IPointable)editable).getPoints();
		
		//Modify extended point as well
		if (pointIndex%3 == 0)
		{
			// With CTRL, only the node is placed, and the segments that start at the node and
			// three points before it are recomputed. Without CTRL, RoadPointUtilities.moveNode
			// moves the node.
			if (isModifier(CTRL))
			{
				points.setPoint(relativeLocation, pointIndex);
				RoadPointUtilities.updateSegment(pointIndex, points);
				RoadPointUtilities.updateSegment(pointIndex-3, points);
			}
			else
				RoadPointUtilities.moveNode(pointIndex, relativeLocation, points);
			Utilities.round(points, pointIndex-3, 9);
		}
		else
		{
			if (pointIndex%3 == 1)
			{
				nextIndex = pointIndex + 1;
				prevIndex = pointIndex - 1;
			}
			else
			{
				nextIndex = pointIndex - 1;
				prevIndex = pointIndex - 2;
			}
			points.getPoint(prevPoint, prevIndex);
			points.getPoint(pointAt, pointIndex);
			points.getPoint(nextPoint, nextIndex);
			
			Vector prevVector = new Vector(prevPoint);
			Vector resVector = new Vector(relativeLocation).getSubtracted(prevVector);
			double oldSize = new Vector(nextPoint).getSubtracted(prevVector).getLength();
			double newSize = resVector.getLength();
			if (!CoordinateRounder.isZero(newSize))
			{
				// The paired handle goes on the opposite side of the node, at its old distance.
				// For example, node (0,0), paired handle (-10,0) and a drag to (3,4) give (0,0) -
				// (3,4)*10/5 = (-6,-8).
				adjustedPoint = prevVector.getSubtracted(resVector.getMultiplied(oldSize / newSize)).toPoint(); //resize connected handle
			}
			else
			{
				adjustedPoint = nextPoint; //return connected handle to starting position
			}
			
			Utilities.round(relativeLocation);
			points.setPoint(relativeLocation, pointIndex);
			// The paired handle is written only when the handles started collinear and CTRL is not
			// recorded, so otherwise the handle moves alone.
			if (collinear && !ctrlPressed)
			{
				Utilities.round(adjustedPoint);
				points.setPoint(adjustedPoint, nextIndex);
			}
		}
		
		((IPointable) editable).setPoints(points);
      if(isValidation())
      {
          setValid(((IValidateable)editable).validate(Collections.emptySet()));
      }
		// The origin is re-read after setPoints, because the editable's position may change with
		// its points.
		this.originX = ((IPositionable) editable).getX();
		this.originY = ((IPositionable) editable).getY();
	}
	
	@Override
	protected void cleanUpPoints()
	{
		final IPointable handle = (IPointable)editable;
		//check node collapsing, skip endpoints
		if(handle.getPointsCount() > 6)
		{
			if(pointIndex < handle.getPointsCount() - 3 && pointIndex % 3 == 0 &&
					handle.getPoint(pointIndex + 3).equals(relativeLocation))
			{
				// Removing at the same index three times deletes the node and the two handles
				// after it, because the list shifts down each time. For example, with nodes at 0,
				// 3 and 6, dropping node 3 onto node 6 removes points 3, 4 and 5, and the former
				// node 6 becomes index 3.
				handle.removePoint(pointIndex);
				handle.removePoint(pointIndex);
				handle.removePoint(pointIndex);
			}
			if(pointIndex > 0 && pointIndex % 3 == 0 &&
					handle.getPoint(pointIndex - 3).equals(relativeLocation))
			{
				handle.removePoint(pointIndex);
				handle.removePoint(pointIndex);
				handle.removePoint(pointIndex);
			}
		}
		
		if(editable instanceof INormalizable)
			((INormalizable)editable).normalize(null);
	}
}
