package com.miremex.engine.internal.gis;

import com.miremex.engine.gis.TileURLProvider;

/**
 * The tiles a GIS map shows unless the model names another source: the product's own tile server
 * can't be had, so the standard OpenStreetMap tiles stand in for it.
 */
public class DefaultTileURLProvider extends TileURLProvider {

	public DefaultTileURLProvider() {
		super("https://tile.openstreetmap.org/[zoom]/[x]/[y].png");
	}
}
