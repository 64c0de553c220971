package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * An editable made of points that the point handles move, add and remove. Points are relative to
 * the editable's position.
 */
public interface IPointable
{
	public int getPointsCount();

	public Point getPoint(int index);
	public void setPoint(Point point, int index);
	public void setPoint(double x, double y, int index);

	public PointList getPoints();
	public void setPoints(PointList points);

	public void addPoint(Point point);
	public void addPoint(double x, double y);

	/**
	 * Inserts a point so that it gets the index. Editables with a fixed number of points refuse.
	 */
	public default void insertPoint(Point point, int index)
	{
		throw new UnsupportedOperationException("Can't insert a point here");
	}

	public default void insertPoint(double x, double y, int index)
	{
		insertPoint(new PrecisionPoint(x, y), index);
	}

	public void removePoint(int index);

	/**
	 * The points as an object model list; by default a new list built from {@link #getPoints()}.
	 */
	public default OMPointList<?> omGetPoints()
	{
		return EclipseGeometry.toPointList(getPoints());
	}

	/**
	 * A copy of {@link #omGetPoints()} that the caller may change.
	 */
	public default GPointList<?> omGetPointsCopy()
	{
		return (GPointList<?>) omGetPoints().getCopy();
	}

	public default void omSetPoints(OMPointList<?> points)
	{
		setPoints(EclipseGeometry.fromPointList(points));
	}
}
