/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriPoint (OpenMap is not served by a
 * registry): a point of a shapefile in degrees.
 */
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class EsriPoint extends OMGraphic implements EsriGraphic {

	private static final int SIZE = 4;

	private final double lat;
	private final double lon;
	private Point2D onView;

	public EsriPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	@Override
	public double[] getExtents() {
		return new double[] { lat, lon, lat, lon };
	}

	@Override
	public void generate(Projection proj) {
		onView = proj.forward(lat, lon);
	}

	@Override
	public void render(Graphics2D g) {
		if (onView != null) {
			Rectangle box = new Rectangle((int) onView.getX() - SIZE / 2, (int) onView.getY() - SIZE / 2, SIZE, SIZE);
			g.setColor(Color.BLACK);
			g.fill(box);
			renderDecorations(g, box);
		}
	}
}
