/*
 * Deprecated OpenMap tile factory that also exposes the provider supplying its tile images.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.bbn.openmap.dataAccess.mapTile.MapTileFactory;

@Deprecated
@MireMexInternalAPI
public interface ILegacyTileFactory extends MapTileFactory {

    ILegacyTileImageProvider getTileImageProvider();
}
