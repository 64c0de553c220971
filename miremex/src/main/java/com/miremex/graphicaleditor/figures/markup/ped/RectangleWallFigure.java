/*
 * Draws a rotated rectangular wall and answers hit tests against it. update() derives the figure's
 * integer bounds from the model's position, size, rotation and line width, and passes the model's
 * line color to createLineColor. paintFigure() then works in a frame translated to the model's x/y
 * and rotated, strokes the outline with the line material or color, and fills it according to the
 * wall filling type. containsPoint maps a query point into the same unrotated frame, shifting and
 * rotating it backwards, before testing it against the rectangle.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class RectangleWallFigure extends AbstractShapeFigure
{
	/**
	 * Property names returned by getRelevantProperties; one set is shared by every instance.
	 */
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet("x", "y", "Rotation", "Width", "Height", "Wall Filling Type", "Line Width", "Line Color", "Line Style", "Fill Color");
	protected RectangleWall model;
	
	public RectangleWallFigure(RectangleWall model)
	{
		super(model);
		this.model = model;
	}
	
	@Override
	public void paintFigure(Graphics graphics)
	{		
		// Translating before rotating makes the rotation pivot on the model's x/y corner, which
		// lets the rectangle be built at the origin.
		graphics.translate((float)model.getX(), (float)model.getY());				
		graphics.rotate(Utilities.getFixed45Angle(model.getRotation()));
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidthFloat((float)model.getLineWidth());		
		
		// The SWT path holds native resources; no branch below returns early, so every call
		// reaches the dispose at the end.
		Path path = new Path(Display.getCurrent());
		path.addRectangle(0.0f, 0.0f, (float)model.getWidth(), (float)model.getHeight());
		
		// Nothing is stroked or filled unless the model has a line color or a line material, and
		// the material wins over the color for both the stroke and the solid fill.
		if (model.getLineColor() != null || model.getLineMaterial() != null)
		{
			//paint shape
			if (model.getLineMaterial() != null)
			{
				graphics.setForegroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(), getAlpha()));
				graphics.drawPath(path);
			}
			else if (lineColor != null)
			{
				graphics.setForegroundColor(lineColor);
				graphics.setAlpha(lineColorAlpha);
				graphics.drawPath(path);
			}
			
			//fill shape if needed
			WallFillingTypeEnum fillingType = ModelUtilities.getFillingType(model);
			// The filling type is consulted only after the outline check above, so a fill never
			// shows on a wall without a line color or material.
			switch (fillingType)
			{
				case SOLID_FILL:
					if (model.getLineMaterial() != null)
					{
						graphics.setBackgroundPattern(Utilities.getPatternForMaterial(model.getLineMaterial(), getAlpha()));						
					}
					else if (lineColor != null)
					{
						graphics.setBackgroundColor(lineColor);
						graphics.setAlpha(lineColorAlpha);
					}
					graphics.fillPath(path);
					break;
				case HATCHED_AREA:
					DrawUtilities.fillHatchedPath(graphics, path);					
					break;
				case NO_FILL: default:
					break;
			}
		}
		
		path.dispose();
	}
	
	@Override
	public void update()
	{	
		// The stroke is centered on the outline, so the bounds grow by half the line width on
		// every side. For example, line width 4 gives a margin of 2. With neither a line color nor
		// a line material the margin is 0.
		double margin = (model.getLineColor() == null && model.getLineMaterial() == null) ? 0 : (model.getLineWidth() / 2.0); 
		double minX = model.getX() - margin;
		double maxX = model.getX() + model.getWidth() + margin;
		double minY = model.getY() - margin;
		double maxY = model.getY() + model.getHeight() + margin;
		double[] points = {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
		// The four corners, already grown by the margin, are rotated about x/y, the same pivot
		// paintFigure uses, and their axis-aligned envelope becomes the bounds; for example, a 10
		// by 4 wall rotated 90 degrees with margin 0 gets bounds about 4 wide and 10 tall.
		Utilities.rotatePoints(points, model.getRotation(), model.getX(), model.getY());
		Utilities.findBoundsOfPoints(bounds, points);
		
		createLineColor(model.getLineColor());
	}
	
	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantPropertyNames;
	}

	public boolean containsPoint(int x, int y)
	{
		return containsPoint(x, y, 0);
	}
	
	@Override
	public boolean containsPoint(double x, double y, int r)
	{
		// Inverse transform: shift by -x/-y, then rotate by -rotation, so the wall spans 0..width
		// and 0..height here.
		double[] points = {x, y};
		Utilities.translatePoints(points, -model.getX(), -model.getY());
		Utilities.rotatePoints(points, -model.getRotation(), 0, 0);
		// Half the stroke width plus the caller's radius; for example, line width 4 and r 3 give a
		// tolerance of 5.
		double tolerance = (model.getLineWidth() / 2.0) + r;
		WallFillingTypeEnum fillingType = ModelUtilities.getFillingType(model);
		if (fillingType != WallFillingTypeEnum.NO_FILL)
		{
			// A filled wall is hit anywhere inside; with a line color the area grows by the full
			// tolerance, and without one it grows only by r.
			if (lineColor != null)
			{
				if (points[0] >= -tolerance && points[0] < model.getWidth() + tolerance &&
						points[1] >= -tolerance && points[1] < model.getHeight() + tolerance)
				{
					return true;
				}
			}
			else
			{
				if (points[0] >= -r && points[0] < model.getWidth() + r &&
						points[1] >= -r && points[1] < model.getHeight() + r)
				{
					return true;
				}
			}
		}
		else
		{
			// An unfilled wall is hit only in a band around its outline: inside the rectangle
			// grown by tolerance but not inside the one shrunk by it. With width 100, height 50
			// and tolerance 5, the point (50, 25) falls in the inner 5..95 by 5..45 area and
			// misses, while (2, 25) hits.
			if (points[0] >= -tolerance && points[0] < model.getWidth() + tolerance &&
					points[1] >= -tolerance && points[1] < model.getHeight() + tolerance)
			{
				if (!(points[0] >= tolerance && points[0] < model.getWidth() - tolerance &&
						points[1] >= tolerance && points[1] < model.getHeight() - tolerance))
				{
					return true;					
				}					
			}
		}
		return false;
	}			
}
