package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Point editing of a model that keeps its points in a point list. Every change goes through
 * {@link #omSetPoint}, {@link #omInsertPoint} or {@link #omSetPoints}, so an editable overrides
 * these to react to point changes (connection ends, for example). The single point methods pass
 * the point through {@link #convertCoordsFromOM} and {@link #convertCoordsToOM}, which editables
 * with model coordinates of their own (latitude and longitude) override; the whole list methods
 * work in model coordinates.
 */
public interface IPointablePolylineModel extends IPointable
{
	public IPolylineModel<?> getModel();

	@Override
	public default OMPointList<?> omGetPoints()
	{
		return getModel().getPointList();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public default void omSetPoints(OMPointList<?> points)
	{
		((IPolylineModel) getModel()).setPointList(points);
	}

	/**
	 * Replaces the point at index with a copy of the list changed there.
	 */
	public default void omSetPoint(OMPoint point, int index)
	{
		GPointList<?> points = omGetPointsCopy();
		points.setPoint(point, index);
		omSetPoints(points);
	}

	/**
	 * Inserts the point so that it gets the given index; index equal to the points count appends
	 * it.
	 */
	public default void omInsertPoint(OMPoint point, int index)
	{
		GPointList<?> points = omGetPointsCopy();
		points.insertPoint(point, index);
		omSetPoints(points);
	}

	public default Point convertCoordsFromOM(Point point)
	{
		return point;
	}

	public default OMPoint convertCoordsToOM(OMPoint point)
	{
		return point;
	}

	@Override
	public default int getPointsCount()
	{
		return omGetPoints().size();
	}

	@Override
	public default Point getPoint(int index)
	{
		return convertCoordsFromOM(EclipseGeometry.fromPoint(omGetPoints().get(index)));
	}

	@Override
	public default void setPoint(Point point, int index)
	{
		omSetPoint(convertCoordsToOM(EclipseGeometry.toPoint(point)), index);
	}

	@Override
	public default void setPoint(double x, double y, int index)
	{
		setPoint(new PrecisionPoint(x, y), index);
	}

	@Override
	public default PointList getPoints()
	{
		return EclipseGeometry.fromPointList(omGetPoints());
	}

	@Override
	public default void setPoints(PointList points)
	{
		if (points.getClass() != PointList.class) {
			omSetPoints(EclipseGeometry.toPointList(points));
			return;
		}
		// a plain list (a new line's first points) takes the kind of the model's own list: precise, or with z
		GPointList<?> list = omGetPointsCopy();
		list.removeAllPoints();
		for (int i = 0; i < points.size(); i++)
			list.addPoint(EclipseGeometry.toPoint(points.getPoint(i)));
		omSetPoints(list);
	}

	@Override
	public default void addPoint(Point point)
	{
		insertPoint(point, getPointsCount());
	}

	@Override
	public default void addPoint(double x, double y)
	{
		addPoint(new PrecisionPoint(x, y));
	}

	@Override
	public default void insertPoint(Point point, int index)
	{
		omInsertPoint(convertCoordsToOM(EclipseGeometry.toPoint(point)), index);
	}

	@Override
	public default void insertPoint(double x, double y, int index)
	{
		insertPoint(new PrecisionPoint(x, y), index);
	}

	@Override
	public default void removePoint(int index)
	{
		GPointList<?> points = omGetPointsCopy();
		points.removePoint(index);
		omSetPoints(points);
	}
}
