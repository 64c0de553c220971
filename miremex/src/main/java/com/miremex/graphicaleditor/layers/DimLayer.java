/*
 * Layer that washes its visible area with translucent white before painting its children, dimming
 * whatever lies underneath.
 */
package com.miremex.graphicaleditor.layers;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class DimLayer extends FreeformLayer {
	@Override
	protected void paintFigure(Graphics graphics) {
		Rectangle clip = graphics.getClip(Rectangle.SINGLETON);

		// 200 of 255 means mostly opaque, so the layers below show through faintly.
		graphics.setAlpha(200);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(clip);

		super.paintFigure(graphics);
	}
}
