/*
 * Draws a canvas element as a rectangle covered by a light gray grid with 10-unit spacing.
 * update() computes its rotated, absolute bounds. containsPoint maps an absolute point back into
 * the canvas frame and tests it against the rectangle widened by a margin. Each paint creates and
 * disposes its own Path and Color.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class CanvasFigure extends AbstractShapeFigure
{
	protected static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"Width",
		"Height",
		"Rotation"
	});
	
	private Canvas canvas;

	public CanvasFigure(Canvas canvas)
	{
		super(canvas);
		this.canvas = canvas;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.translate((float)canvas.getX(), (float)canvas.getY());
		graphics.rotate(Utilities.getFixed45Angle(canvas.getRotation()));
		graphics.setAntialias(SWT.ON);

		Path path = new Path(Display.getCurrent());

		path.addRectangle(0, 0, (float)canvas.getWidth(), (float)canvas.getHeight());

		// A single loop runs to the larger side, drawing each line only within its own dimension.
		// Width 35 and height 20 give vertical lines at 10, 20 and 30 and one horizontal line at
		// 10.
		int step = 10;
		int height = (int)canvas.getHeight();
		int width = (int)canvas.getWidth();

		for (int i = step; i < Math.max(height, width); i += step)
		{
			if (i < width)
			{
				path.moveTo(i, 0);
				path.lineTo(i, height);
			}

			if (i < height)
			{
				path.moveTo(0, i);
				path.lineTo(width, i);
			}
		}

		// Created for each paint on the path's device and disposed after drawing.
		Color dimGray = new Color(path.getDevice(), 210, 210, 210);

		graphics.setForegroundColor(dimGray);
		graphics.setLineWidth(1);
		graphics.drawPath(path);

		path.dispose();
		dimGray.dispose();

	}

	@Override
	public void update()
	{

		double x0 = canvas.getX();
		double x1 = x0 + canvas.getWidth();
		double y0 = canvas.getY();
		double y1 = y0 + canvas.getHeight();

		double[] points = { x0, y0, 
				x1, y0, 
				x1, y1, 
				x0, y1 };

		// Corners are rotated about the canvas origin and made absolute; their extent becomes the
		// bounds.
		Utilities.rotatePoints(points, canvas.getRotation(), canvas.getX(), canvas.getY());
		Utilities.convertToAbsolute(points, canvas.getGroup());

		Utilities.findBoundsOfPoints(bounds, points);
	}

	public boolean containsPoint(int x, int y)
	{
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int margin)
	{
		// The inverse of update: remove the group, move to the origin, then undo the rotation
		// about (0,0). The range is half-open, so the far edges are excluded.
		double[] srcPoint = {x, y};
		Canvas nesw = canvas;
		Utilities.convertToRelative(srcPoint, nesw.getGroup());
		Utilities.translatePoints(srcPoint, -nesw.getX(), -nesw.getY());
		Utilities.rotatePoints(srcPoint, -nesw.getRotation(), 0, 0);

		if (srcPoint[0] >= -margin && srcPoint[0] < nesw.getWidth() + margin && 
			srcPoint[1] >= -margin && srcPoint[1] < nesw.getHeight() + margin)
		{
			return true;
		}

		return false;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}
}
