/*
 * Connection behavior that a point-based editable element delegates to. Source and target elements
 * are read and written on the element's model. The endpoints are the first and last entries of the
 * element's point list, stored relative to its x and y. Setting an endpoint by hand detaches it,
 * unless the point still lands on the attached element. connectSource and connectTarget snap a
 * free end onto a nearby IConnectable. The hanging flag lives here and is combined with the
 * origin's ends.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collections;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EditableConnectionBehavior<T extends IOriginable & IEditable & IPointable & IMovable> implements Connection
{
	/**
	 * Scratch point reused by every endpoint edit, so these calls must not overlap.
	 */
	private Point scratchPoint = new Point();
	private T element;
	/**
	 * Kept only in this object; isSourceHanging and isTargetHanging also require the matching end
	 * of the origin, not of the model, to be unset.
	 */
	private boolean hanging = false;
	
	public EditableConnectionBehavior(T element)
	{
		this.element = element;
	}
	
	/**
	 * Returns corresponding connection in model.
	 */
	
	public IConnection getModel()
	{
		return (IConnection)((IEditable)element).getModel();
	}
	
	/**
	 * Returns corresponding connection in AnyCode.
	 */
	
	public IConnection getOrigin()
	{
		return (IConnection)element.getOrigin();
	}

	/**
	 * Returns source IConnectable  {@link IConnectable} element.
	 * If element is not set then returns 'null'.
	 */
	@Override
	public IConnectable getSource()
	{
		return getModel().getSource();
	}
	
	public void setSource(IConnectable s)
	{
		// Writes only on a real change, so setting the same source again causes no model update;
		// Utilities.equals is used because either side may be null.
		if (!Utilities.equals(s, getModel().getSource()))
		{
			getModel().setSource(s);
		}
	}

	/**
	 * Returns target IConnectable {@link IConnectable} element. 
	 * If element is not set then returns 'null'.
	 */
	@Override
	public IConnectable getTarget()
	{
		return getModel().getTarget();
	}
	
	public void setTarget(IConnectable t)
	{
		if (!Utilities.equals(t, getModel().getTarget()))
		{
			getModel().setTarget(t);
		}
	}

	/**
	 * Determines whenever source IConnectable element is set.
	 * 
	 * @return true if source IConnectable is set, otherwise false.
	 */
	@Override
	public boolean isSourceConnected()
	{
		if (getModel().getSource() != null)
		{
			return true;
		}
		return false;
	}
	
	public boolean isSourceHanging()
	{
		if (isHanging() && getOrigin().getSource() == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Determines whenever target IConnectable is set.
	 * 
	 * @return true if target IConnectable is set, otherwise false.
	 */
	@Override
	public boolean isTargetConnected()
	{
		if (getModel().getTarget() != null)
		{
			return true;
		}
		return false;
	}
	
	public boolean isTargetHanging()
	{
		if (isHanging() && getOrigin().getTarget() == null)
		{
			return true;
		}
		return false;
	}
	
	public boolean isHanging()
	{
		return hanging;
	}
	
	public void setHanging(boolean on)
	{
		hanging = on;
	}

	@Override
	public Point getSourcePoint()
	{
		// Point 0 shifted by the element's x and y gives the source in parent coordinates.
		Point point = ((IPointable)element).getPoint(0);
		point.translate(((IMovable)element).getX(), ((IMovable)element).getY());
		return point;
	}

	@Override
	public void setSourcePoint(Point aPoint)
	{
		IConnectable connectable = null;
		if (getModel().getSource() != null)
		{
			connectable = ConnectionHelper.findConnectableTarget(aPoint, this, Collections.<OMAbstractModelElement>emptySet());
		}
		// If the source is attached and aPoint still finds that same element, the move is ignored
		// and the end stays connected.
		if (connectable != null && getModel().getSource().equals(connectable))
		{
			return;
		}
		
		getModel().setSource(null);
		
		PointList points = ((IPointable)element).getPoints();
		// Any other move detaches the source and stores aPoint in local coordinates as point 0;
		// example: element at (30, 40) and aPoint (35, 40) store (5, 0).
		scratchPoint.setLocation(aPoint);
		// make point relative to AnyCode parent
		scratchPoint.translate(-((IMovable)element).getX(), -((IMovable)element).getY());
		points.setPoint(scratchPoint, 0);
		((IPointable)element).setPoints(points);
	}
	
	@Override
	public Point getTargetPoint()
	{
		Point point;
		// The target is the last point here, unlike EditableConnectableSegments, which uses count
		// - 3.
		point = ((IPointable)element).getPoint(((IPointable)element).getPointsCount() - 1);
		point.translate(((IMovable)element).getX(), ((IMovable)element).getY());
		return point;
	}
	
	@Override
	public void setTargetPoint(Point aPoint)
	{
		IConnectable connectable = null;
		if (getModel().getTarget() != null)
		{
			connectable = ConnectionHelper.findConnectableTarget(aPoint, this, Collections.<OMAbstractModelElement>emptySet());
		}
		if (connectable != null && getModel().getTarget().equals(connectable))
		{
			return;
		}
		
		setTarget(null);
		
		PointList points = ((IPointable)element).getPoints();
		scratchPoint.setLocation(aPoint);
		// make point relative to AnyCode parent
		scratchPoint.translate(-((IMovable)element).getX(), -((IMovable)element).getY());
		points.setPoint(scratchPoint, points.size() - 1);
		((IPointable)element).setPoints(points);
	}

	@Override
	public void connectSource(Point aPoint, Set<OMAbstractModelElement> excluding)
	{
		if (getModel().getSource() == null)
		{
			// try to set source
			IConnectable connectable = ConnectionHelper.findConnectableTarget(aPoint, this, excluding);
			// Snaps only when an element is found; the point moves to ConnectionHelper's snapped
			// location, is written only if it differs from the first point, and then the source is
			// set.
			if (connectable != null)
			{
				scratchPoint.setLocation(aPoint);
				ConnectionHelper.findConnectablePoint(connectable, scratchPoint);
				// make point relative to AnyCode parent
				scratchPoint.translate(-((IMovable)element).getX(), -((IMovable)element).getY());
				PointList points = ((IPointable)element).getPoints();
				if (!scratchPoint.equals(points.getFirstPoint()))
				{
					points.setPoint(scratchPoint, 0);
					((IPointable)element).setPoints(points);
				}
				getModel().setSource(connectable);
			}
		}
	}

	@Override
	public void connectTarget(Point aPoint, Set<OMAbstractModelElement> excluding)
	{
		if (getModel().getTarget() == null)
		{
			// try to set target
			IConnectable connectable = ConnectionHelper.findConnectableTarget(aPoint, this, excluding);
			if (connectable != null)
			{
				scratchPoint.setLocation(aPoint);
				ConnectionHelper.findConnectablePoint(connectable, scratchPoint);
				// make point relative to AnyCode parent
				scratchPoint.translate(-((IMovable)element).getX(), -((IMovable)element).getY());
				PointList points = ((IPointable)element).getPoints();
				if (!scratchPoint.equals(points.getLastPoint()))
				{
					points.setPoint(scratchPoint, points.size() - 1);
					((IPointable)element).setPoints(points);
				}
				getModel().setTarget(connectable);
			}
		}
	}

	@Override
	public void connect(Set<OMAbstractModelElement> excluding)
	{
		// Source is tried before target, and each end only if it is currently free.
		connectSource(getSourcePoint(), excluding);
		connectTarget(getTargetPoint(), excluding);
	}
	
	@Override
	public void drop(Set<OMAbstractModelElement> exclusions)
	{
		// Ends attached to an element in exclusions stay connected and the other ends are cleared;
		// example: exclusions holding only the source element detach just the target.
		if (getModel().getSource() != null && !exclusions.contains(getModel().getSource()))
		{
			getModel().setSource(null);
		}
		if (getModel().getTarget() != null && !exclusions.contains(getModel().getTarget()))
		{
			getModel().setTarget(null);
		}
	}
}
