/*
 * Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMScalingRaster (OpenMap is not served by a
 * registry): an image covering a box of latitude and longitude, stretched over that box's place on
 * the view.
 */
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class OMScalingRaster extends OMGraphic {

	private final double north;
	private final double west;
	private final double south;
	private final double east;
	private final Image image;
	private Rectangle bounds;

	public OMScalingRaster(double north, double west, double south, double east, Image image) {
		this.north = north;
		this.west = west;
		this.south = south;
		this.east = east;
		this.image = image;
	}

	@Override
	public void generate(Projection proj) {
		Point2D nw = proj.forward(north, west);
		Point2D se = proj.forward(south, east);
		// the east edge may wrap round to the west (180 becomes -180), so the width is measured to
		// the middle longitude and doubled
		Point2D middle = proj.forward(north, (west + east) / 2);
		int x = (int) Math.floor(nw.getX());
		int y = (int) Math.floor(nw.getY());
		int right = (int) Math.ceil(nw.getX() + 2 * (middle.getX() - nw.getX()));
		bounds = new Rectangle(x, y, right - x, (int) Math.ceil(se.getY()) - y);
	}

	@Override
	public void render(Graphics2D g) {
		if (bounds == null) {
			return;
		}
		g.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, null);
		renderDecorations(g, bounds);
	}
}
