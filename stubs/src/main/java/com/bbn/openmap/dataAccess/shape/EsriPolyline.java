/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.shape.EsriPolyline (OpenMap is not served by a
 * registry): a line of a shapefile, its vertices as latitude/longitude pairs in the units given
 * (UNITS_RADIANS or UNITS_DEGREES).
 */
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class EsriPolyline extends OMGraphic implements EsriGraphic {

	public static final int UNITS_RADIANS = 1;
	public static final int UNITS_DEGREES = 0;

	private final double[] rawllpts;
	private final int units;
	private Path2D.Double onView;

	/**
	 * @param llpts latitude/longitude pairs
	 * @param units UNITS_RADIANS or UNITS_DEGREES
	 * @param lineType how the vertices are joined: not kept, they are always joined straight on the view
	 */
	public EsriPolyline(double[] llpts, int units, int lineType) {
		this.rawllpts = llpts;
		this.units = units;
	}

	/** The vertices themselves, not a copy. */
	public double[] getRawllpts() {
		return rawllpts;
	}

	/** The vertices themselves, not a copy. */
	public double[] getLatLonArray() {
		return rawllpts;
	}

	public double[] getLatLonArrayCopy() {
		return rawllpts.clone();
	}

	public int getUnits() {
		return units;
	}

	private double degrees(double value) {
		return units == UNITS_RADIANS ? Math.toDegrees(value) : value;
	}

	@Override
	public double[] getExtents() {
		double[] e = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i + 1 < rawllpts.length; i += 2) {
			double lat = degrees(rawllpts[i]);
			double lon = degrees(rawllpts[i + 1]);
			e[0] = Math.min(e[0], lat);
			e[1] = Math.min(e[1], lon);
			e[2] = Math.max(e[2], lat);
			e[3] = Math.max(e[3], lon);
		}
		return e;
	}

	@Override
	public void generate(Projection proj) {
		onView = new Path2D.Double();
		for (int i = 0; i + 1 < rawllpts.length; i += 2) {
			Point2D p = proj.forward(degrees(rawllpts[i]), degrees(rawllpts[i + 1]));
			if (i == 0) {
				onView.moveTo(p.getX(), p.getY());
			} else {
				onView.lineTo(p.getX(), p.getY());
			}
		}
	}

	/** The path on the view that generate made, or null before. */
	protected Path2D.Double getOnView() {
		return onView;
	}

	@Override
	public void render(Graphics2D g) {
		if (onView != null) {
			g.setColor(Color.BLACK);
			g.draw(onView);
			renderDecorations(g, onView.getBounds());
		}
	}
}
