package com.miremex.graphicaleditor.figures.model;

import com.miremex.objectmodel.elements.graphical.variables.OMShadow;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * @exclude
 *
 */

public interface IShadowedFigure {

	/**
	 * Paint only shadow of this figure, not content
	 */
	public void paintShadow(Graphics g, OMShadow shadow);

	/**
	 * Area covered by the shadow drawn for the given shadow settings.
	 */
	public Rectangle getShadowBounds(OMShadow shadow);

}
