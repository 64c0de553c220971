/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.mapTile.ZoomLevelInfo (OpenMap is not served by
 * a registry): the tile zoom level for a projection. At zoom level z the world is 2^z tiles of
 * TILE_SIZE pixels wide.
 */
package com.bbn.openmap.dataAccess.mapTile;

import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

public class ZoomLevelInfo {

	public static final int TILE_SIZE = 256;
	public static final int MAX_ZOOM_LEVEL = 20;

	private final int zoomLevel;

	public ZoomLevelInfo(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	/**
	 * The zoom level whose tiles come nearest to their own size on the projection's view, kept in
	 * [0, MAX_ZOOM_LEVEL].
	 */
	public static ZoomLevelInfo forProjection(Projection proj) {
		double worldPixels = 2 * Math.PI * Proj.EARTH_RADIUS * Proj.PIXELS_PER_METER / proj.getScale();
		long level = Math.round(Math.log(worldPixels / TILE_SIZE) / Math.log(2));
		return new ZoomLevelInfo((int) Math.max(0, Math.min(MAX_ZOOM_LEVEL, level)));
	}

	public int getZoomLevel() {
		return zoomLevel;
	}
}
