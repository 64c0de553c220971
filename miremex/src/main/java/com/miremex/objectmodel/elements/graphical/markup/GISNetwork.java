package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;

/**
 * A network of GIS markup: the points, regions and routes between them, on a GIS map.
 */
public class GISNetwork extends AbstractNetwork<OMAbstractGISMarkup> implements OMGISNetwork {

	public GISNetwork() {
		this("gISNetwork");
	}

	public GISNetwork(String name) {
		super(OMAbstractGISMarkup.class, name);
	}
}
