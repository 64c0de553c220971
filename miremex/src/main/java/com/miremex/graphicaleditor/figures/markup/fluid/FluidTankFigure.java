/*
 * Draws a storage tank as two concentric circles centred on the model's x/y, the inner one at 90%
 * of the outer diameter. Unlike the path-based fluid figures it builds its SWT path anew on each
 * paint and disposes it in the same call, so it keeps no native resource between calls. update()
 * makes the bounds a square around the centre and refreshes the line colour, and hit testing is a
 * distance check against the outer radius.
 */
package com.miremex.graphicaleditor.figures.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class FluidTankFigure extends AbstractShapeFigure
{
	private static final Set<String> relevantProperties = Utilities.createHashSet( new String[] { "x", "y", "z",
		"Diameter", "Line Color" } );
	
	/**
	 * Reused point that holds the tank centre while update() sets the bounds.
	 */
	private PrecisionPoint location;
	
	private StorageTank tank;

	public FluidTankFigure(final StorageTank tank)
	{
		super(tank);
		location = new PrecisionPoint();
		this.tank = tank;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	protected void paintFigure(final Graphics graphics)
	{
		if (lineColor == null && tank.getLineMaterial( ) == null)
			return;
		
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidthFloat(1f);
		graphics.translate(((float)tank.getX()), ((float)tank.getY()));
		final Path path = new Path(null);
		final float r = (float) tank.getDiameter();
		// Arcs are centred on the origin, which the translate moved to the tank centre; e.g.
		// diameter 20 gives an outer circle from -10 to 10 and an inner one from -9 to 9.
		path.addArc(-r/2f, -r/2f, r, r, 0f, 360f);
		path.addArc(-0.9f * r/2f, -0.9f * r/2f, 0.9f * r, 0.9f * r, 0f, 360f);
		if (tank.getLineMaterial( ) != null)
		{
			graphics.setForegroundPattern(Utilities.getPatternForMaterial(tank.getLineMaterial( ), getAlpha( )));
		}
		else if (lineColor != null)
		{
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineColorAlpha);
		}
		graphics.drawPath(path);
		// The path is created per paint, so it is disposed here before returning.
		path.dispose( );
	}

	@Override
	public void update()
	{
		final double PAYLOAD_2_RADIUS = 12.0;
		// Half-size of the bounds is the larger of 12 and the radius plus 4, e.g. diameter 10
		// gives 12 and diameter 30 gives 19.
		final double round = Math.max(PAYLOAD_2_RADIUS, tank.getDiameter( ) / 2.0 + 4.0);
		location.setPreciseLocation(tank.getX(), tank.getY());
		bounds.setPreciseLocation(location);
		// Shrinking to the centre point first makes expand produce a square of side 2 * round
		// around it.
		bounds.setPreciseSize(0.0, 0.0);
		bounds.expand(round, round);
		createLineColor(tank.getLineColor( ));
	}

	@Override
	public boolean containsPoint(final double x, final double y, final int tolerance)
	{
		// A point hits when its distance to the centre is at most radius plus tolerance, e.g.
		// diameter 10 and tolerance 2 accept points up to 7 away.
		if (Math.hypot(x - tank.getX( ), y - tank.getY( )) <= tank.getDiameter() / 2.0 + tolerance)
			return true;
		return false;
	}
}
