/*
 * Base for presentation shapes: paint applies the figure's alpha and the translation and rotation
 * of every enclosing group, then hands off to paintFigure. Subclasses build SWT colors through the
 * helpers, which dispose the previous color, switch to grayscale when the element is ignored and
 * derive the alpha values; dispose releases the two stored colors.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

/**
 * Provides basic methods used by all drawing shapes (line color and fill
 * color).
 */
public abstract class AbstractShapeFigure extends AbstractFigure implements Disposable
{
	/**
	 * Native colors owned by this figure; the helpers replace them and dispose releases them.
	 */
	protected Color lineColor;
	protected Color fillColor;
	protected int lineColorAlpha;
	protected int fillColorAlpha;

	protected AbstractShapeFigure(OMAbstractGraphicalElement element)
	{
		super(element);
	}

	@Override
	public void paint(Graphics graphics)
	{
		// Antialias must be enabled manually for every shape
		graphics.setAlpha(getAlpha());
		
		// the children could transform the graphics to keep the proper coordinate system
		if(element instanceof IGroupable)
		{
			IGroupable groupable = (IGroupable) element;
			if(groupable != null && groupable.getGroup() != null)
				translateGroup(graphics, groupable.getGroup());
		}

		paintFigure(graphics);
	}

	/**
	 * Translates graphics to enable shape drawing inside a group.
	 */
	protected void translateGroup(Graphics graphics, OMGroup group)
	{
		// Recursing first applies the outermost group's transform before the inner ones, so nested
		// group coordinates are taken relative to their parent.
		if(group.getGroup() != null)
			translateGroup(graphics, group.getGroup());

		graphics.translate((float) group.getX(), (float) group.getY());

		// Rotation follows the translation, so the group turns about its own origin.
		if(group.getRotation() != 0)
			graphics.rotate(group.getRotation());
	}

	@Override
	public void dispose()
	{
		if(lineColor != null && !lineColor.isDisposed())
			lineColor.dispose();
		if(fillColor != null && !fillColor.isDisposed())
			fillColor.dispose();
	}

	protected void createLineColor(Integer rgb)
	{
		Utilities.dispose(lineColor);
		if(rgb != null)
		{
			int lineColor = rgb;
			if(isIgnored())
				lineColor = com.miremex.graphics3d.Utilities.rgb2grayscale(rgb);
			
			this.lineColor = Utilities.createSWTColor(lineColor);
			lineColorAlpha = Utilities.getAlphaOfColor(lineColor);
			// Line alpha is scaled by the figure alpha: a color alpha of 128 with a figure alpha
			// of 200 gives 128 * 200 / 255 = 100.
			lineColorAlpha = (int) (1d * lineColorAlpha * getAlpha() / 255);
		}
		else
			this.lineColor = null;
	}

	protected void createFillColor(Integer rgb)
	{
		Utilities.dispose(fillColor);

		if(rgb != null)
		{
			int fillColor = rgb;
			if(isIgnored())
				fillColor = com.miremex.graphics3d.Utilities.rgb2grayscale(rgb);
			
			this.fillColor = Utilities.createSWTColor(fillColor);
			fillColorAlpha = Utilities.getAlphaOfColor(fillColor);
			// Fill alpha is capped rather than scaled: 128 and 200 give 128.
			fillColorAlpha = Math.min(fillColorAlpha, getAlpha());
		}
		else
			this.fillColor = null;
	}
	
	/**
	 * The passed color is disposed, so the caller must store the returned color or null in its
	 * place.
	 */
	protected Color createColor(Integer rrgb, Color existingColor)
	{
		Utilities.dispose(existingColor);
		if(rrgb != null)
		{
			int lineColor = rrgb;
			if(isIgnored())
				lineColor = com.miremex.graphics3d.Utilities.rgb2grayscale(rrgb);
			return Utilities.createSWTColor(lineColor);
		}
		return null;
	}
}
