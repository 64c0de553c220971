/*
 * Deprecated supplier of map tile images addressed by row, column and zoom level, either as images
 * or as cached raw bytes. It can notify registered ILegacyTileImageLoadedListener callbacks, and
 * cancelLoading and destroy stop and release it.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.image.BufferedImage;

/**
 * Contract to provide images for the map tiles.
 */
@Deprecated
@MireMexInternalAPI
public interface ILegacyTileImageProvider {

    BufferedImage getImage(int row, int col, int zoomLevel);

    byte[] getFromCache(int row, int col, int zoomLevel);

    ITileURLProvider getTileURLProvider();

    void cancelLoading();

    void destroy();

    void addImageLoadedListener(ILegacyTileImageLoadedListener l);
}
