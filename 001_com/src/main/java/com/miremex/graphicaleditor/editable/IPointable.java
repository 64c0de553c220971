package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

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

	public void insertPoint(Point point, int index);
	public void insertPoint(double x, double y, int index);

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
