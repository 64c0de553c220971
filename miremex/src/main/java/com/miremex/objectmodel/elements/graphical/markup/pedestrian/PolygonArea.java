/*
 * Adds nothing to the polygon markup base except its type; both constructors pass straight to
 * super, so shape and properties come from AbstractPolygonMarkup.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractPolygonMarkup;

/**
 * A pedestrian area drawn as a polygon.
 */
public class PolygonArea extends AbstractPolygonMarkup implements OMAbstractPolygonMarkup {

	public PolygonArea() {
		super();
	}

	public PolygonArea(String name) {
		super(name);
	}
}
