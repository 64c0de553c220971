/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriPolygon (OpenMap is not served by a
 * registry): one ring of a shapefile polygon, a closed EsriPolyline drawn filled.
 */
package com.bbn.openmap.dataAccess.shape;

import java.awt.Color;
import java.awt.Graphics2D;

public class EsriPolygon extends EsriPolyline {

	private static final Color FILL = new Color(0, 0, 0, 64);

	public EsriPolygon(double[] llpts, int units, int lineType) {
		super(llpts, units, lineType);
	}

	@Override
	public void render(Graphics2D g) {
		if (getOnView() != null) {
			g.setColor(FILL);
			g.fill(getOnView());
		}
		super.render(g);
	}
}
