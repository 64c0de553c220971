/*
 * Draws a target line as a 2-unit-wide polyline through the model's point list, offset by the
 * line's x/y, with a mark at each end, and hit-tests points against that polyline. update derives
 * the bounds from the same points. paintFigure and containsPoint read the model directly rather
 * than cached state.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TargetLineFigure extends AbstractShapeFigure
{
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "pointlist changed", "Line Color", "Shape Draw Mode");
	
	TargetLine targetLine;
	
	public TargetLineFigure(TargetLine targetLine)
	{
		super(targetLine);
		this.targetLine = targetLine;
	}
	
	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	public void update()
	{
		PointList points = EclipseGeometry.proxyToOMPointList(targetLine.getPointList());
		Utilities.findBoundsOfPoints(bounds, points);
		
		// The point list is relative to the line's x/y, so the bounds are shifted into place and
		// then grown by 4 on every side.
		bounds.translate(targetLine.getX(), targetLine.getY());
		bounds.expand(4, 4);
		
		createLineColor(targetLine.getLineColor());
	}
	
	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(2);
		// Drawing below uses the list's local coordinates; this translation is not undone inside
		// the method.
		graphics.translate((float)targetLine.getX(), (float)targetLine.getY());
		OMPointList points = targetLine.getPointList();
		
		Path path = new Path(null);
		// One scratch point is refilled for each index instead of allocating a point per vertex.
		OMPoint2D curPoint = EclipseGeometry.newOMPrecisionPoint();
		
		for(int i = 0; i < points.size(); i++)
		{
			points.get(curPoint, i);

			if(i == 0)
			{
				path.moveTo((float)curPoint.preciseX(), (float)curPoint.preciseY());
			}
			else
			{
				path.lineTo((float)curPoint.preciseX(), (float)curPoint.preciseY());
			}
		}
		// Without a model color, the graphics keeps whatever foreground it already had.
		if(targetLine.getLineColor() != null)
		{
			graphics.setForegroundColor(lineColor);
		}
		graphics.drawPath(path);
		path.dispose();

		// The marks read indices 0, 1, size-1 and size-2, so this part assumes at least two
		// points. The start mark is oriented toward the second point and the end mark toward the
		// second-to-last.
		PrecisionPoint pointStart = (PrecisionPoint)EclipseGeometry.getPoint(curPoint, points, 0);
		PrecisionPoint pointNext = (PrecisionPoint)EclipseGeometry.getPoint(curPoint, points, 1);
		PrecisionPoint pointStartPrev = (PrecisionPoint)EclipseGeometry.getPoint(curPoint, points, points.size() - 1);
		PrecisionPoint pointPrev = (PrecisionPoint)EclipseGeometry.getPoint(curPoint, points, points.size() - 2);

		graphics.setLineWidth(1);

		Path markPath = new Path(null);		
		DrawUtilities.addMark(markPath, pointStart, pointNext);
		DrawUtilities.addMark(markPath, pointStartPrev, pointPrev);
		graphics.drawPath(markPath);
		markPath.dispose();
	}
	
	@Override
	public boolean containsPoint(double x, double y, int d)
	{
		GPointList points = (GPointList) targetLine.getPointList();
		// Moves the query into the list's local coordinates; polylineContainsPoint then receives
		// PrecisionPoint's rounded integer fields, not the precise values.
		PrecisionPoint p = new PrecisionPoint(x - targetLine.getX(), y - targetLine.getY());
		
		return points.polylineContainsPoint(p.x, p.y, d);
	}
}
