/*
 * Base for GIS markup figures built from a point list: update() projects the model's points,
 * computes bounds and visibility, and drawLine() configures the stroke before calling the
 * drawShape() hook that subclasses override. With a map, points are simplified, converted to x/y
 * through the map projection and offset by the map's absolute origin; without one the raw points
 * and the model x/y are used. getX() and getY() pick between these origins by whether the last
 * update() set a projection.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public abstract class AbstractPointableGISFigure<T extends AbstractPointableGIS> extends AbstractGISFigure<T>
{
	protected PointList points;
	protected boolean drawOval = false;
	protected Rectangle oval = new Rectangle(0, 0, 10, 10);
	protected PrecisionPoint gisLocation;

	public AbstractPointableGISFigure(final T gis)
	{
		super(gis);
		points = new PointList();
		gisLocation = new PrecisionPoint();
	}

	@Override
	public void update()
	{
		// Temporary figures ignore the model's colour and use a fixed opaque colour instead.
		Integer lineColor = model.getLineColor();
		if (isTempFigure())
			lineColor = 0xff404040; // dark gray color
		createLineColor(lineColor);
		GPrecisionPointList pl = (GPrecisionPointList) model.getPointList();
		final GISMap gisMap = getGISMap( );
		if (gisMap != null)
		{
			Utilities.findPreciseBounds(gisBounds, gisMap);
			projection = GISUtils.createProjection(gisMap);
			points = EclipseGeometry.fromPointList(GISUtils.getSimplifiedPointList(gisMap, pl, null));
			// Points are converted to projected x/y after simplification, so the bounds below are
			// in map coordinates.
			Utilities.convertToXY(points, projection);
			gisLocation.setLocation(0, 0);
			// gisLocation becomes the absolute position of the map origin, which getX() and getY()
			// use as the figure offset.
			Utilities.convertToAbsolute(gisLocation, gisMap);
		}
		else
		{
			projection = null;
			points = EclipseGeometry.fromPointList(pl);
		}
		
		Utilities.findBoundsOfPoints(bounds, points);
		// Shapes where width plus height is under 6 are replaced by the 10x10 oval box around the
		// first point, e.g. 2x3 bounds sum to 5 and switch to it.
		drawOval = (bounds.width + bounds.height < 6);
		if (drawOval)
		{
			Point p = points.getFirstPoint();
			oval.setLocation(p.x - oval.width/2, p.y - oval.height/2);
			bounds.setBounds(oval);
		}
		bounds.translate(getX(), getY());
		// Margin is 5 plus the line width, e.g. width 2 gives 7 on each side.
		double expandBy = 5 + model.getLineWidth();
		bounds.expand(expandBy, expandBy);
		// Without a map the figure is always visible; with one it is visible whenever its expanded
		// bounds overlap the map bounds.
		final boolean visible = gisMap == null || gisBounds.contains(bounds) || bounds.contains(gisBounds) || bounds.intersects(gisBounds);
		setVisible(visible);
		if (!visible)
		{
			// Hidden figures get empty bounds at the corner of the map bounds.
			bounds.setBounds(gisBounds);
			bounds.setSize( 0, 0);
		}
	}

	protected double getX()
	{
		double x = model.getX();
		if (projection != null)
			x = gisLocation.preciseX();
		return x;
	}

	protected double getY()
	{
		double y = model.getY();
		if (projection != null)
			y = gisLocation.preciseY();
		return y;
	}

	/**
	 * Hook called by drawLine after the stroke is set up; it is empty here, so drawLine draws
	 * nothing unless a subclass overrides it.
	 */
	protected void drawShape(final Graphics graphics)
	{
	}
	
	protected void drawLine(final Graphics graphics)
	{
		MaterialEnum lineMaterial;
		Color color;
		int alpha;
		// Temporary figures draw in dark gray at full alpha and never use a material.
		if (isTempFigure())
		{
			lineMaterial = null;
			alpha = 255;
			color = ColorConstants.darkGray;
		}
		else
		{
			lineMaterial = model.getLineMaterial( );
			color = lineColor;
			alpha = lineColorAlpha;
		}
		Utilities.applyLineStyle(graphics, model.getLineStyle(), model.getLineWidth());
		graphics.setLineWidthFloat((float) model.getLineWidth());
		// drawShape runs only when a material or colour is available, but the line style is reset
		// in either case.
		if (lineMaterial != null)
		{
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(lineMaterial, getAlpha( )));
			drawShape(graphics);
		}
		else if (color != null)
		{
			graphics.setForegroundColor(color);
			graphics.setAlpha(alpha);
			drawShape(graphics);
		}
		Utilities.dropLineStyle(graphics);
	}
	
	
}
