package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Where the rasterizer takes the figure of an element from: the viewer's figures, or new ones.
 */
public interface FigureProvider {

	/** The figure of the element, or null when it has none. */
	AbstractFigure getFigure(OMAbstractModelElement element);
}
