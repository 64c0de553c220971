/*
 * Draws a bulk conveyor belt as a stroked path along the model's road segments, in coordinates
 * relative to the model's x/y position. update() rebuilds the cached SWT path, the bounds and the
 * line colour, and paintFigure only strokes that cached path, so update() must run before
 * painting; dispose() frees the path. Hit testing skips the path and asks each road segment
 * directly, widening the tolerance by half the belt width.
 */
package com.miremex.graphicaleditor.figures.markup.fluid;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.ui.RoadSegment;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class FluidConveyorFigure extends AbstractShapeFigure
{
	private static final Set<String> relevantProperties = Utilities.createHashSet( new String[] { "x", "y", "z",
			"pointlist changed", "Width", "Line Color" } );

	private BulkConveyorBelt conveyor;

	/**
	 * Native SWT path in segment-local coordinates, owned by this figure; it is replaced on every
	 * update() and freed on replacement and in dispose().
	 */
	private Path path;

	public FluidConveyorFigure(final BulkConveyorBelt conveyor)
	{
		super(conveyor);
		this.conveyor = conveyor;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	protected void paintFigure(final Graphics graphics)
	{
		// Painting stops when there is neither a material pattern nor a line colour to stroke
		// with.
		if (lineColor == null && conveyor.getLineMaterial( ) == null)
			return;

		graphics.setAntialias(SWT.ON);
		// Segments are stored relative to the model position, so the origin is shifted instead of
		// the path.
		graphics.translate(((float)conveyor.getX()), ((float)conveyor.getY()));
		graphics.setLineJoin(SWT.JOIN_ROUND);
		final double width = conveyor.getWidth();
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidthFloat((float)width);
		// A line material wins over the plain colour, and the colour's alpha is set only in the
		// colour branch.
		if (conveyor.getLineMaterial( ) != null)
		{
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(conveyor.getLineMaterial( ), getAlpha( )));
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
		// The previous native path is freed before a new one is built, otherwise each update would
		// leave one undisposed.
		if (path != null && !path.isDisposed( ))
			path.dispose( );
		path = new Path(null);

		DrawUtilities.addSegmentsToPath(path, conveyor.getSegments( ), 1.0D);
		Utilities.findBoundsOfPath(bounds, path);
		// Margin is half the belt width plus 10, e.g. width 6 gives 13 on every side, so the thick
		// stroke fits inside the bounds.
		final double expandBy = 10 + conveyor.getWidth() / 2.0D;
		bounds.expand(expandBy, expandBy);
		// The path bounds are in local coordinates, so they are moved to the model position last.
		bounds.translate(conveyor.getX(), conveyor.getY());
		createLineColor(conveyor.getLineColor( ));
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
		// The query point is moved into the segments' local frame, e.g. (105, 50) with the belt at
		// (100, 40) becomes (5, 10).
		final double xx = x - conveyor.getX();
		final double yy = y - conveyor.getY();
		// The tolerance grows by half the belt width, e.g. tolerance 2 and width 6 give 5.
		final double tt = tolerance + conveyor.getWidth() / 2.0;
		for (final RoadSegment rs : conveyor.getSegments( ))
			if (rs.containsPoint(xx, yy, tt))
				return true;
		return false;
	}
}
