/*
 * Stand-in for OpenMap's com.bbn.openmap.dataAccess.mapTile.MapTileRequester (OpenMap is not served
 * by a registry): who asks a factory for tiles, and may stop it early.
 */
package com.bbn.openmap.dataAccess.mapTile;

public interface MapTileRequester {

	/** Whether the factory should go on making tiles. */
	boolean shouldContinue();
}
