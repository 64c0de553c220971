/*
 * Adds nothing to the rectangle markup base except its type; both constructors pass straight to
 * super, so shape and properties come from AbstractRectangleMarkup.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractRectangleMarkup;

/**
 * A pedestrian area drawn as a rectangle.
 */
public class RectangleArea extends AbstractRectangleMarkup implements OMAbstractRectangleMarkup {

	public RectangleArea() {
		super();
	}

	public RectangleArea(String name) {
		super(name);
	}
}
