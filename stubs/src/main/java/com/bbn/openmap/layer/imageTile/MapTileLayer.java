/*
 * Stand-in for OpenMap's com.bbn.openmap.layer.imageTile.MapTileLayer (OpenMap is not served by a
 * registry): a map layer of tiles that its factory makes for the layer's projection.
 */
package com.bbn.openmap.layer.imageTile;

import com.bbn.openmap.dataAccess.mapTile.MapTileFactory;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;

public class MapTileLayer {

	private MapTileFactory tileFactory;
	private Projection projection;
	private OMGraphicList list;

	public void setTileFactory(MapTileFactory tileFactory) {
		this.tileFactory = tileFactory;
	}

	public MapTileFactory getTileFactory() {
		return tileFactory;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/** The tiles for the current projection; an empty list without a factory or projection. */
	public OMGraphicList prepare() {
		if (tileFactory == null || projection == null) {
			return new OMGraphicList();
		}
		return tileFactory.getTiles(projection);
	}

	public void setList(OMGraphicList list) {
		this.list = list;
	}
}
