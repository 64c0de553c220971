package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Two-point editing of a model kept as a position and a difference: point 0 is the model's
 * X, Y (0, 0 in local coordinates), point 1 is the end at (DX, DY) from it. The model is a
 * graphical element.
 */
public interface IPointableDifference extends IPointable
{
	public IDifference getModel();

	public default PrecisionPoint getPrecisePoint(int index)
	{
		if (index == 0)
			return new PrecisionPoint();
		if (index == 1)
			return new PrecisionPoint(getModel().getDX(), getModel().getDY());
		throw new IndexOutOfBoundsException();
	}

	@Override
	public default Point getPoint(int index)
	{
		return getPrecisePoint(index);
	}

	/**
	 * Moving point 0 by (x, y) shifts the position and takes the same from DX, DY, so the end
	 * stays in place; point 1 is set to (x, y).
	 */
	@Override
	public default void setPoint(double x, double y, int index)
	{
		IDifference model = getModel();
		if (index == 0) {
			((OMAbstractGraphicalElement) model).setX(model.getX() + x);
			((OMAbstractGraphicalElement) model).setY(model.getY() + y);
			model.setDX(model.getDX() - x);
			model.setDY(model.getDY() - y);
		} else if (index == 1) {
			model.setDX(x);
			model.setDY(y);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public default void setPoint(Point point, int index)
	{
		setPoint(point.preciseX(), point.preciseY(), index);
	}

	@Override
	public default int getPointsCount()
	{
		return 2;
	}

	@Override
	public default PointList getPoints()
	{
		PointList points = new PointList();
		points.addPoint(getPoint(0));
		points.addPoint(getPoint(1));
		return points;
	}

	/**
	 * Both points are relative to the current position: it moves by the first point and the
	 * difference becomes last minus first.
	 */
	@Override
	public default void setPoints(PointList points)
	{
		if (points.size() != 2)
			throw new IllegalArgumentException("Line should have exactly two points");
		IDifference model = getModel();
		Point first = points.getFirstPoint();
		Point last = points.getLastPoint();
		((OMAbstractGraphicalElement) model).setX(model.getX() + first.preciseX());
		((OMAbstractGraphicalElement) model).setY(model.getY() + first.preciseY());
		model.setDX(last.preciseX() - first.preciseX());
		model.setDY(last.preciseY() - first.preciseY());
	}

	@Override
	public default void addPoint(Point point)
	{
		throw new UnsupportedOperationException("Can't add a point to the line");
	}

	@Override
	public default void addPoint(double x, double y)
	{
		throw new UnsupportedOperationException("Can't add a point to the line");
	}

	@Override
	public default void insertPoint(Point point, int index)
	{
		throw new UnsupportedOperationException("Can't add a point to the line");
	}

	@Override
	public default void insertPoint(double x, double y, int index)
	{
		throw new UnsupportedOperationException("Can't add a point to the line");
	}

	@Override
	public default void removePoint(int index)
	{
		throw new UnsupportedOperationException("Can't remove a point from the line");
	}
}
