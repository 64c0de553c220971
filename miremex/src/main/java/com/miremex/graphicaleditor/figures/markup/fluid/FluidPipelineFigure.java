/*
 * Draws a pipe as a smoothed polyline through the model's point list, stroked with the pipe
 * diameter as line width. update() rebuilds the cached SWT path, the bounds and the line colour,
 * and paintFigure strokes that cached path, so update() must come before painting; dispose() frees
 * the path. Hit testing works on the raw point list rather than the smoothed path, in truncated
 * integer coordinates relative to the model position.
 */
package com.miremex.graphicaleditor.figures.markup.fluid;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class FluidPipelineFigure extends AbstractShapeFigure
{
	private static final Set<String> relevantProperties = Utilities.createHashSet( new String[] { "x", "y", "z",
			"pointlist changed", "Diameter", "Line Color" } );

	private Pipe pipe;

	private Path path;

	public FluidPipelineFigure(final Pipe pipe)
	{
		super(pipe);
		this.pipe = pipe;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	protected void paintFigure(final Graphics graphics)
	{
		if (lineColor == null && pipe.getLineMaterial( ) == null)
			return;
		// Pipes whose diameter is exactly zero are not drawn at all.
		if (pipe.getDiameter() == 0D)
			return;

		graphics.setAntialias(SWT.ON);
		// Points are stored relative to the model position, so the graphics origin is moved there
		// first.
		graphics.translate(((float)pipe.getX()), ((float)pipe.getY()));
		graphics.setLineJoin(SWT.JOIN_ROUND);
		final double width = pipe.getDiameter();
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidthFloat((float)width);
		// A line material takes precedence over the line colour, whose alpha is applied only in
		// the colour branch.
		if (pipe.getLineMaterial( ) != null)
		{
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(pipe.getLineMaterial( ), getAlpha( )));
		}
		else if (lineColor != null)
		{
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
		}
		graphics.drawPath(path);
		Utilities.dropLineStyle(graphics);
	}

	@Override
	public void update()
	{
		// The old native path is disposed before replacement so repeated updates do not leave it
		// undisposed.
		if (path != null && !path.isDisposed( ))
			path.dispose( );
		path = new Path(null);
		// The point list is converted to the object-model type that addSmoothPolyline takes, and
		// twice the diameter is passed as its numeric argument, e.g. 16 for a diameter of 8.
		DrawUtilities.addSmoothPolyline(path, EclipseGeometry.proxyToOMPointList(pipe.getPointList( )), 2.0 * pipe.getDiameter( ), false);
		
		Utilities.findBoundsOfPath(bounds, path);
		// Margin is half the diameter plus 10, e.g. diameter 8 gives 14 on every side.
		final double expandBy = 10 + pipe.getDiameter() / 2.0;
		bounds.expand(expandBy, expandBy);
		// Bounds are found in local coordinates and shifted to the model position afterwards.
		bounds.translate(pipe.getX(), pipe.getY());
		createLineColor(pipe.getLineColor( ));
	}

	@Override
	public void dispose( )
	{
		super.dispose( );
		if (path != null && !path.isDisposed())
			path.dispose( );
	}

	@Override
	public boolean containsPoint(final double x, final double y, final int tolerance)
	{
		final double xx = x - pipe.getX();
		final double yy = y - pipe.getY();
		// The cast requires the pipe's point list to be a GPointList; any other type throws
		// ClassCastException.
		final GPointList pl = (GPointList) pipe.getPointList();
		// The radius is truncated toward zero, e.g. tolerance 3 with diameter 5 gives 5.5, which
		// becomes 5; the query coordinates are truncated the same way.
		final int r = (int) (tolerance + pipe.getDiameter() / 2.0);
		return pl.polylineContainsPoint((int)xx, (int)yy, r);
	}

}
