/*
 * Draws a service point as a small circle with a center mark, four ticks and a rotated chevron,
 * and hit-tests the circle and chevron. update builds the line color and a square hit area 40/zoom
 * wide centered on the point. zoomChanged clamps the zoom to at least 1 before storing it and
 * re-running update, and paintFigure scales by 1/zoom, so the symbol is drawn at most at its
 * unscaled size. Nothing is painted without a line color.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;

public class ServicePointFigure extends AbstractShapeFigure implements ZoomListener
{
	private ServicePoint servicePoint;
	/**
	 * Shared static sizes: circleRadius is where the ticks end and the radius of the circle's hit
	 * area, and stemOffset places the chevron in both painting and containsPoint.
	 */
	private static int circleRadius = 7;
	private static int stemOffset = 12;
	private double zoom = 1;

	private static final Set<String> relevantPropertyNames = Utilities.createHashSet("x", "y", "Rotation");
	
	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantPropertyNames;
	}

	public ServicePointFigure(ServicePoint servicePoint)
	{
		super(servicePoint);
		this.servicePoint = servicePoint;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		if (lineColor != null)
		{
			graphics.translate((float)servicePoint.getX(), (float)servicePoint.getY());
			graphics.scale(1 / zoom);
			graphics.setAntialias(SWT.ON);
			graphics.setLineWidthFloat(1);
			
			graphics.setBackgroundColor(ColorConstants.white);
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
		
			int halfSize = 3;
			// The drawn circle has radius 3, while the ticks run from 4 out to circleRadius.
			graphics.drawOval(-halfSize, -halfSize, 2 * halfSize, 2 * halfSize);
			
			//rectangle
			double rectHalfWidth = 0.5;
			float shift = 0.5f;
			// The 1 by 1 center square is drawn shifted by half a unit, and the shift is undone at
			// once so later drawing stays centered on the point.
			graphics.translate(shift, shift);
			graphics.drawRectangle(new PrecisionRectangle(-rectHalfWidth, -rectHalfWidth, rectHalfWidth * 2, rectHalfWidth * 2));
			graphics.translate(-shift, -shift);
			
			// With rotation 90 this is 0, so the chevron sits straight above the point, its apex
			// at (0,-12) and its arms reaching out to (±3,-17), pointing toward the circle.
			float clockwiseRotation = -90 + servicePoint.getRotation();
						
			int startOffset = 4;
			int endOffset = circleRadius;
			graphics.drawLine(startOffset, 0, endOffset, 0);
			graphics.drawLine(-startOffset, 0, -endOffset, 0);
			graphics.drawLine(0, -startOffset, 0, -endOffset);
			graphics.drawLine(0, startOffset, 0, endOffset);	
			
			// Rotating only after the ticks keeps them axis-aligned whatever the rotation.
			graphics.rotate(clockwiseRotation);
			graphics.translate(0, - stemOffset);
			int headHalfWidth = 3;
			int gap = 5;
			graphics.drawPolyline(new int[] {-headHalfWidth, -gap, 0, 0, headHalfWidth, -gap});
		}
	}
	
	@Override
	public void update()
	{
		createLineColor(Utilities.getLineColor(servicePoint));
		double hitAreaSize = 40/zoom;
		bounds.x = (int)Math.round(servicePoint.getX() - hitAreaSize/2);
		bounds.y = (int)Math.round(servicePoint.getY() - hitAreaSize/2);
		bounds.width = (int)Math.floor(hitAreaSize);
		bounds.height = (int)Math.floor(hitAreaSize);
	}

	public boolean containsPoint(int x, int y)
	{
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int r)
	{
		double[] points = {x, y};
		Utilities.translatePoints(points, -servicePoint.getX(), -servicePoint.getY());
		// Rotating by 90 minus the rotation undoes the paint rotation of -90 plus the rotation,
		// which puts the chevron on the negative y axis at stemOffset. d2 is measured from that
		// spot; for example, local (0,-15) misses the circle (d1 15) but hits the chevron (d2 3 <=
		// 5).
		Utilities.rotatePoints(points, -servicePoint.getRotation()+90, 0, 0);
		double d1 = Math.sqrt(Math.pow(points[0], 2) + Math.pow(points[1], 2));
		double d2 = Math.sqrt(Math.pow(points[0], 2) + Math.pow(points[1] + stemOffset, 2));
		if (d1 <= circleRadius + r || d2 <= 5 + r)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void zoomChanged(double zoom)
	{
		this.zoom = Math.max(1, zoom);
		update();
	}	
}
