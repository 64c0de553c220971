package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Used for adjusting map source for your needs
 */
@MireMexInternalAPI
public interface ITileURLProvider {
    /**
     * Generates URL string for tile image
     * @param tileX     X coordinate of tile
     * @param tileY     Y coordinate of tile
     * @param tileZoom  zoom level of tile
     * @return generated URL string
     */
    String getTileURL(int tileX, int tileY, int tileZoom);

    /**
     * Returns source name
     * @return source name associated with this object
     */
    String getSourceName();
}
