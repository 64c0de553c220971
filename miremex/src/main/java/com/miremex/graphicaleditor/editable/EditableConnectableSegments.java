/*
 * Editable wrapper for a polyline connection whose two ends attach to IConnectable elements.
 * Points are stored relative to the element's x and y. The source is point 0 and the target is
 * point getPointsCount() - 3. Edits that move an endpoint copy the point list, change the copy and
 * store it through omSetPoints. normalize, snapPointOnElement and findConnectablePoint share the
 * tempPoint and workPoint scratch fields. Because of that, callers fill tempPoint before calling
 * findConnectablePoint, and these calls must not overlap.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableConnection;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.ui.ConnectionGeometry;
import com.miremex.ui.PolylineUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.util.EclipseGeometry;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * IConnection element. Helps to connect end point of connection to
 * IConnectable element.
 */
public class EditableConnectableSegments<T extends OMAbstractGraphicalElement & IPolylineModel & IConnection> extends EditableConnection<T> implements IPointablePolylineModel
{
	/**
	 * Scratch PrecisionPoint handed to PathHelper.findConnectablePoint; its result is copied back
	 * into tempPoint.
	 */
	private PrecisionPoint workPoint = new PrecisionPoint();
	protected GPrecisionPoint tempPoint = new GPrecisionPoint();
	/**
	 * When set, the next connectSource that finds nothing to snap to restores the points from the
	 * origin, places point 0 at the requested location and clears the flag, so the reset happens
	 * once.
	 */
	protected boolean sourceNeedsReset = false;
	protected boolean targetNeedsReset = false;
	@Override
	public void normalize(IEditable editable)
	{
		// The cast assumes the model holds a GPointList; the variable is swapped for a copy as
		// soon as an endpoint moves.
		GPointList points = (GPointList)omGetPoints();

		boolean pointsChanged = false;
		if (editable instanceof IOriginable)
		{
			IOriginable polylineOriginable = (IOriginable)editable;
			OMAbstractModelElement origin = polylineOriginable.getOrigin();

			// Acts only when the editable being normalized is the element this connection's source
			// is attached to; that editable's model is then the IConnectable to snap onto.
			if (((IConnection)model).getSource() != null && ((IConnection)model).getSource() == origin)
			{
				PrecisionPoint originalPoint = getSourcePoint();
				EclipseGeometry.setLocation(tempPoint, originalPoint);
				findConnectablePoint((IConnectable)editable.getModel(), originalPoint, true, -1);
				// Moves of 0.5 or less are ignored, so sub-pixel drift causes no model change; a
				// larger move is converted to local coordinates and written into a copy.
				if (EclipseGeometry.getDistance(tempPoint, originalPoint) > 0.5)
				{
					// translate points
					tempPoint.translate(-getX(), -getY());
					points = points.getCopy();
					RoadSegmentUtilities.setPointAt(0, tempPoint, points);
					pointsChanged = true;
				}
			}

			if (((IConnection)model).getTarget() != null && ((IConnection)model).getTarget() == origin)
			{
				PrecisionPoint originalPoint = getTargetPoint();
				EclipseGeometry.setLocation(tempPoint, originalPoint);
				findConnectablePoint((IConnectable)editable.getModel(), originalPoint, false, -1);
				if (EclipseGeometry.getDistance(tempPoint, originalPoint) > 0.5)
				{
					// translate points
					tempPoint.translate(-getX(), -getY());
					points = points.getCopy();
					// The target end lives at size() - 3, the same index getTargetPoint reads.
					RoadSegmentUtilities.setPointAt(points.size()-3, tempPoint, points);
					pointsChanged = true;
				}
			}
		}
		OMPoint firstPoint = points.getFirstPoint();
		// Example: if the first point ends up at (4.5, -2), x grows by 4.5 and y drops by 2 before
		// the list goes through normalizePoints; a first point with both integer coordinates zero
		// is left alone unless an endpoint moved.
		if (pointsChanged || firstPoint.getXInt() != 0 || firstPoint.getYInt() != 0)
		{
			double preciseX = firstPoint.preciseX();
			double preciseY = firstPoint.preciseY();
			setX(getX() + preciseX);
			setY(getY() + preciseY);
			omSetPoints(PolylineUtilities.normalizePoints(points));
		}
	}

	/**
	 * Precondition: tempPoint must already hold the start location; it is copied into workPoint,
	 * PathHelper adjusts workPoint against the element using point and tolerance, and the result
	 * lands back in tempPoint.
	 */
	protected void findConnectablePoint(IConnectable element, Point point, boolean isSource, double tolerance)
	{
		// check original points
		EclipseGeometry.setLocation(workPoint, tempPoint);
		PathHelper.findConnectablePoint(element, workPoint, point, tolerance);
		EclipseGeometry.setLocation(tempPoint, workPoint);
	}
	
	public EditableConnectableSegments(T aModel)
	{
		super(aModel);
	}

	/**
	 * Returns target point relative to model parent
	 */
	@Override
	public PrecisionPoint getTargetPoint()
	{
		// Example: stored point (10, 0) with x=50 and y=20 returns a new point (60, 20) in parent
		// coordinates.
		PrecisionPoint point = new PrecisionPoint(getPoint(getPointsCount() - 3));
		point.translate(getX(), getY());
		return point;
	}
	
	/**
	 * Shared by setSourcePoint and setTargetPoint: converts the parent-relative point to local
	 * coordinates, writes it at index in a copy, rounds the copy through roundBasePoint and stores
	 * it.
	 */
	private void setEndpoint(int index, Point aPoint)
	{
		EclipseGeometry.setLocation(tempPoint, aPoint);
		// make point relative to model parent
		tempPoint.translate(-getX(), -getY());
		GPointList copy = (GPointList)omGetPoints().getCopy();
		RoadSegmentUtilities.setPointAt(index, tempPoint, copy);
		roundBasePoint(index, copy);
		omSetPoints(copy);
	}

	protected void roundBasePoint(int index, GPointList aPoints)
	{
		Utilities.round(aPoints, index - 3, 9);
	}
	
	/**
	 * Receives point relative to parent's layer
	 */
	@Override
	public void setSourcePoint(Point aPoint)
	{
		// Moving an end by hand detaches it first, so the end is no longer tied to its old
		// element.
		if (((IConnection)getModel()).getSource() != null)
		{
			((IConnection)getModel()).setSource(null);
		}
		setEndpoint(0, aPoint);
	}
	
	@Override
	public void setTargetPoint(Point aPoint)
	{
		if (((IConnection)getModel()).getTarget() != null)
		{
			((IConnection)getModel()).setTarget(null);
		}
		setEndpoint(getPointsCount() - 3, aPoint);
	}

	@Override
	public void connectSource(Point aPoint, Set<OMAbstractModelElement> excluding)
	{
		if (((IConnection)model).getSource() == null)
		{
			IConnectable snapElement = ConnectionHelper.findConnectableTarget(aPoint, this, excluding);
			// An element already holding the target is rejected, so this path never snaps both
			// ends to one element; validate also returns false for that case.
			if (snapElement != null && snapElement != ((IConnection)model).getTarget())
			{
				// snap to border
				int index = 0;

				snapPointOnElement(aPoint, index, snapElement);
				((IConnection)model).setSource(snapElement);
			} else
			{
				// Nothing found: if a reset is pending, the origin's points come back before point
				// 0 is placed at aPoint.
				if (sourceNeedsReset)
				{
					sourceNeedsReset = false;
					resetSourcePoints();
					setSourcePoint(aPoint);
				}
			}
		}
	}

	@Override
	public void connectTarget(Point aPoint, Set<OMAbstractModelElement> excluding)
	{
		if (((IConnection)model).getTarget() == null)
		{
			IConnectable snapElement = ConnectionHelper.findConnectableTarget(aPoint, this, excluding);
			if (snapElement != null && snapElement != ((IConnection)model).getSource())
			{
				// snap to border
				int index = getPointsCount() - 3;
				snapPointOnElement(aPoint, index, snapElement);
				((IConnection)model).setTarget(snapElement);
			} else
			{
				if (targetNeedsReset)
				{
					targetNeedsReset = false;
					resetTargetPoints();
					setTargetPoint(aPoint);
				}
			}
		}
	}


	protected void resetSourcePoints()
	{
		IPolylineModel origin = (IPolylineModel)getOrigin();
		omSetPoints(origin.getPointList().getCopy());
	}

	protected void resetTargetPoints()
	{
		IPolylineModel origin = (IPolylineModel)getOrigin();
		omSetPoints(origin.getPointList().getCopy());
	}

	/**
	 * Snaps aPoint onto element using the origin's tolerance and returns the snapped location in
	 * parent coordinates, while the stored point at index is updated in local coordinates; index 0
	 * marks the source end.
	 */
	public PrecisionPoint snapPointOnElement(Point aPoint, int index, IConnectable element)
	{
		PrecisionPoint snapPoint;
		GPointList copyPoints = (GPointList)omGetPoints();
		EclipseGeometry.setLocation(tempPoint, aPoint);
		findConnectablePoint(element, aPoint, index == 0, PathHelper.getTolerance(getOrigin()));
		snapPoint = EclipseGeometry.fromPoint(tempPoint);
		// make point relative to model parent
		tempPoint.translate(-getX(), -getY());
		// Writes only when the snapped point differs from the stored one, so an unchanged snap
		// causes no model update.
		if (!tempPoint.equals(copyPoints.getPoint(index)))
		{
			GPointList copy = copyPoints.getCopy();
			RoadSegmentUtilities.setPointAt(index, tempPoint, copy);
			roundBasePoint(index, copy);
			omSetPoints(copy);
		}
		return snapPoint;
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> excluding)
	{
		IConnectable target = ((IConnection)model).getTarget();
		IConnectable source = ((IConnection)model).getSource();
		int pointsCount = getPointsCount();
		// A six-point connection whose points 0 and 3 coincide has source and target at the same
		// place and is rejected.
		if (pointsCount == 6 && getPoint(0).equals(getPoint(pointsCount - 3)))
		{
			return false;
		}
		if (hasOtherConnections(source) || hasOtherConnections(target))
		{
			return false;
		}

		if (target == null && source == null)
		{
			return true;
		}

		// Example: source and target set to the same element reach the final false; one end null,
		// or two different elements, return true.
		if (target != source)
		{
			return true;
		}
		return false;
		
	}

	private boolean hasOtherConnections(IConnectable element)
	{
		if (element instanceof NetworkPort)
		{
			// Copies the port's connections, so removing the origin leaves the port's own
			// collection untouched; null or non-port elements give false.
			Set<IConnection> connections = new HashSet<IConnection>(((NetworkPort)element).getConnections());
			connections.remove(getOrigin());
			if (connections.size() > 0)
			{
				return true;
			}
		}
		return false;
	}


	
	public void setHangingConnections(Set<IHangingConnection> hanging)
	{

	}
	
	public void setSpecificEnd(ConnectionGeometry.ConnectionEnd type, IConnectable element)
	{
		switch (type)
		{
		case SOURCE:
			setSource(element);
			break;
		case TARGET:
			setTarget(element);
			break;
		default:
			break;
		}
	}

	public Point getSpecificEndPoint(ConnectionGeometry.ConnectionEnd type)
	{
		Point endPoint = null;
		// Values other than SOURCE and TARGET return null.
		switch (type)
		{
		case SOURCE:
			endPoint = getSourcePoint();
			break;
		case TARGET:
			endPoint = getTargetPoint();
			break;
		default:
			break;
		}
		return endPoint;
	}
}
