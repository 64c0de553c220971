/*
 * Presents a link as a fixed two-point line stored as a start position plus a direction vector:
 * point 0 is always (0, 0) relative to the start and point 1 is the direction, and edits to either
 * point are translated back into x, y and direction. Adding or removing points is refused, drop
 * re-anchors ends whose connectable is not among the dropped elements, and validate also rejects
 * zero-length links.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EditableLink extends EditableConnection<Link>
{

	public EditableLink(Link modelObject)
	{
		super(modelObject);
	}

	/**
	 * The link's distance is kept in the model's height.
	 */
	public void setDistance(double d)
	{
		model.setHeight(d);
	}

	public double getDistance()
	{
		return model.getHeight();
	}

	@Override
	public Point getPoint(int index)
	{
		if(index == 0)
		{
			return new Point();
		}
		else if(index == 1)
		{
			return EclipseGeometry.fromPoint(model.getDirection());
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setPoint(double x, double y, int index)
	{
		// Moving the start by (x, y) shifts the direction by the opposite amount so the end stays
		// put: start (10, 10) with direction (20, 0) and setPoint(5, 0, 0) gives start (15, 10)
		// and direction (15, 0), end still at (30, 10); the direction parts are cast to int,
		// dropping any fraction.
		if(index == 0)
		{
			model.setX(model.getX() + x);
			model.setY(model.getY() + y);

			GPoint direction = model.getDirection();
			direction.x = (int)(direction.x - x);
			direction.y = (int)(direction.y - y);

			model.setDirection(direction);
		}
		else if(index == 1)
		{
			GPoint direction = model.getDirection();
			// For point 1 the coordinates are taken as the new direction, that is, relative to the
			// start.
			direction.setLocation(new GPrecisionPoint(x, y));
			model.setDirection(direction);
		}
		else
		{
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setPoint(Point p, int index)
	{
		setPoint(p.x, p.y, index);
	}

	@Override
	public int getPointsCount()
	{
		return 2;
	}

	@Override
	public PointList getPoints()
	{
		PointList result = new PointList();
		result.addPoint(getPoint(0));
		result.addPoint(getPoint(1));
		return result;
	}

	@Override
	public void setPoints(PointList points)
	{
		if(points.size() != 2)
		{
			throw new IllegalArgumentException("Line should have exactly two points");
		}

		// The first point is added to the current start as an offset, and the direction becomes
		// last minus first.
		model.setX(model.getX() + points.getFirstPoint().x);
		model.setY(model.getY() + points.getFirstPoint().y);
		model.setDirection(EclipseGeometry.toPoint(points.getLastPoint().x - points.getFirstPoint().x, points.getLastPoint().y - points.getFirstPoint().y));
	}

	@Override
	public void removePoint(int index)
	{
		throw new UnsupportedOperationException("Can't remove a point from the line");
	}

	@Override
	public void addPoint(double x, double y)
	{
		throw new UnsupportedOperationException("Can't add a point from the line");
	}

	@Override
	public void addPoint(Point p)
	{
		throw new UnsupportedOperationException("Can't add a point from the line");
	}

	@Override
	public void normalize(IEditable other)
	{
		//Empty
	}

	@Override
	public void drop(Set<OMAbstractModelElement> elements)
	{
		// we've got loose source
		if(getSource() != null && !elements.contains(model.getSource()))
		{
			if(getSource() instanceof OMAbstractGraphicalElement)
			{
				Point p = new Point();
				ConnectionHelper.findConnectablePoint(getSource(), p);
				// The start moves while the direction stays, so the end moves with it; the target
				// is handled after this, so its direction is computed from the updated start.
				setX(p.preciseX());
				setY(p.preciseY());
			}
		}

		// we've got loose target
		if(getTarget() != null && !elements.contains(model.getTarget()))
		{
			if(getTarget() instanceof OMAbstractGraphicalElement)
			{
				Point p = new Point();
				ConnectionHelper.findConnectablePoint(getTarget(), p);

				model.setDirection(EclipseGeometry.toPoint(p.preciseX() - getX(), p.preciseY() - getY()));
			}
		}

		super.drop(elements);
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> elements)
	{
		// Besides an accepted source–target pair, the direction must be non-zero, so a link of
		// zero length is invalid.
		if(ConnectionHelper.validateConnection(model.getSource(), model.getTarget(), getModel()) && (model.getDirection().x != 0 || model.getDirection().y != 0))
		{
			return true;
		}
		return false;
	}
}
