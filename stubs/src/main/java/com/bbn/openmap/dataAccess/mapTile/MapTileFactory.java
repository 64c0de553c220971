/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.mapTile.MapTileFactory (OpenMap is not served
 * by a registry): makes the tile graphics that cover a projection's view.
 */
package com.bbn.openmap.dataAccess.mapTile;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

public interface MapTileFactory {

	/** The tiles covering the view of the projection, generated for it. */
	OMGraphicList getTiles(Projection proj);
}
