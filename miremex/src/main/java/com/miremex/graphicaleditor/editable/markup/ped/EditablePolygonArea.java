/*
 * An edit adapter for a polygon pedestrian area. It exposes the vertices as a draw2d PointList,
 * uses an origin element, and offers slope validation. EclipseGeometry converts between the
 * model's point list and draw2d points in both directions. Every change to the points reads a
 * converted copy, edits that copy, and writes the whole list back through setPoints. As a result,
 * the model receives one full replacement of its point list for each single-point change.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.util.EclipseGeometry;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.PolygonArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditablePolygonArea extends AbstractGraphicalEditable<PolygonArea> implements IOriginable, IPointable, IValidateable
{
	private OMAbstractModelElement origin;

	public EditablePolygonArea(PolygonArea area)
	{
		super(area);
		// The origin starts out as the wrapped area itself.
		setOrigin(area);
	}

	@Override
	public Set<String> getAffectedProperties()
	{
		return null;
	}

	public OMAbstractModelElement getOrigin()
	{
		return origin;
	}

	public void setOrigin(OMAbstractModelElement origin)
	{
		this.origin = origin;
	}

	/*
	 * IPointable
	 */
	
	public Point getPoint(int index)
	{
		// Reads one vertex straight from the model list into a new precision point, without
		// building the whole PointList.
		return EclipseGeometry.getPoint(EclipseGeometry.newOMPrecisionPoint(), model.getPointList(), index);
	}

	public PointList getPoints()
	{
		return EclipseGeometry.fromPointList(model.getPointList());
	}

	public void setPoints(PointList points)
	{
		model.setPointList(EclipseGeometry.toPointList(points));
	}

	public void setPoint(Point point, int index)
	{
		// getPoints returns a copy, so the edit only reaches the model through the setPoints call
		// that follows it.
		PointList points = getPoints();
		points.setPoint(point, index);
		setPoints(points);
	}

	public void setPoint(double x, double y, int i)
	{
		setPoint(new PrecisionPoint(x, y), i);
	}

	public void addPoint(double x, double y)
	{
		PointList points = getPoints();
		points.addPoint(new PrecisionPoint(x, y));
		setPoints(points);
	}

	public void addPoint(Point point)
	{
		// preciseX and preciseY keep fractional coordinates, which integer x and y would drop.
		addPoint(point.preciseX(), point.preciseY());
	}

	public void insertPoint(Point point, int i)
	{
		PointList points = getPoints();
		points.insertPoint(point, i);
		setPoints(points);
	}

	public void insertPoint(double x, double y, int i)
	{
		insertPoint(new PrecisionPoint(x, y), i);
	}

	public void removePoint(int i)
	{
		PointList points = getPoints();
		points.removePoint(i);
		setPoints(points);
	}

	public int getPointsCount()
	{
		// The count is taken from the model list, so it reflects the most recent setPoints call.
		return model.getPointList().size();
	}
	
	/*
	 * IValidateable
	 */
	
	public boolean validate(Set<OMAbstractModelElement> excludes)
	{
		// A sloped area is valid only if its slope lies inside the area. A flat polygon always
		// passes.
		if(model.isSloped())
		{
			return ModelUtilities.isSlopeInsideArea(model.getSlope());
		}
		return true;
	}
}
