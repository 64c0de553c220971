/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.mapTile.ServerMapTileFactory (OpenMap is not
 * served by a registry): finds the tiles that cover a projection's view and has the subclass make
 * each one. The subclass supplies the images (getTiles); loading them from rootDir is not done
 * here.
 */
package com.bbn.openmap.dataAccess.mapTile;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMScalingRaster;
import com.bbn.openmap.proj.Projection;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

public abstract class ServerMapTileFactory implements MapTileFactory {

	protected static final Logger mapTileLogger = Logger.getLogger("MapTileFactory");

	/** Whether the tile bounds of each request are logged. */
	protected boolean verbose;
	/** The URL template of the tile server, kept for subclasses. */
	protected String rootDir;
	/** Who asked for the tiles, or null. */
	protected MapTileRequester mapTileRequester;

	private OSMMapTileCoordinateTransform mtcTransform = new OSMMapTileCoordinateTransform();

	public void setMtcTransform(OSMMapTileCoordinateTransform mtcTransform) {
		this.mtcTransform = mtcTransform;
	}

	@Override
	public OMGraphicList getTiles(Projection proj) {
		ZoomLevelInfo zInfo = ZoomLevelInfo.forProjection(proj);
		Point2D northWest = proj.inverse(0, 0);
		Point2D southEast = proj.inverse(proj.getWidth(), proj.getHeight());
		northWest = new Point2D.Double(northWest.getX(), northWest.getY());
		southEast = new Point2D.Double(southEast.getX(), southEast.getY());
		int[] bounds = mtcTransform.getTileBoundsForProjection(northWest, southEast, zInfo.getZoomLevel());
		if (verbose) {
			mapTileLogger.fine("tiles x " + bounds[0] + ".." + bounds[1] + ", y " + bounds[2] + ".." + bounds[3]
					+ " at zoom " + zInfo.getZoomLevel());
		}
		OMGraphicList tiles = new OMGraphicList();
		getTiles(bounds[0], bounds[1], bounds[2], bounds[3], zInfo, proj, tiles);
		return tiles;
	}

	/**
	 * Adds to tiles the generated tile graphics of the x range [x1, x2) and the y range [y1, y2) at
	 * the zoom level.
	 */
	protected abstract void getTiles(int x1, int x2, int y1, int y2, ZoomLevelInfo zInfo, Projection proj, OMGraphicList tiles);

	/** The tile's image, made ready for drawing; this factory keeps it as it is. */
	protected BufferedImage preprocessImage(Image image, int x, int y) throws InterruptedException {
		return (BufferedImage) image;
	}

	/** A graphic of the image stretched over tile (x, y) of the zoom level. */
	protected OMGraphic createOMGraphicFromBufferedImage(BufferedImage image, int x, int y, int zoomLevel, Projection proj)
			throws InterruptedException {
		BufferedImage tile = preprocessImage(image, x, y);
		Point2D nw = mtcTransform.tileUVToLatLon(x, y, zoomLevel);
		Point2D se = mtcTransform.tileUVToLatLon(x + 1, y + 1, zoomLevel);
		return new OMScalingRaster(nw.getY(), nw.getX(), se.getY(), se.getX(), tile);
	}
}
