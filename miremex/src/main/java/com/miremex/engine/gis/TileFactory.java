/*
 * An OpenMap server tile factory whose tiles come from a TileImageProvider. The constructor turns
 * on verbose output, puts a URL template in rootDir and installs a coordinate transform. That
 * transform clamps corner points to valid latitude and longitude, and tile indices to 0..2^zoom.
 * getTiles walks the tile index range, asks getTileFromProvider for each tile, projects it and
 * adds it to the list. It stops early when the tile requester says not to continue.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.bbn.openmap.dataAccess.mapTile.OSMMapTileCoordinateTransform;
import com.bbn.openmap.dataAccess.mapTile.ServerMapTileFactory;
import com.bbn.openmap.dataAccess.mapTile.ZoomLevelInfo;
import com.bbn.openmap.image.BufferedImageHelper;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMTextLabeler;
import com.bbn.openmap.proj.Projection;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;

@MireMexInternalAPI
public class TileFactory extends ServerMapTileFactory implements ILegacyTileFactory {
    private final TileImageProvider imageProvider;

    public TileFactory(final TileImageProvider imageProvider) {
        this.imageProvider = imageProvider;

        verbose = true;
        rootDir = "http://otile{rand4N}.mqcdn.com/tiles/1.0.0/osm/{zoom}/{x}/{y}.jpg";

        setMtcTransform(new OSMMapTileCoordinateTransform() {
            @Override
            public int[] getTileBoundsForProjection(Point2D northWest, Point2D southEast, int zoomLevel) {
                // clampToBounds changes the passed Point2D objects in place, so the caller's
                // corner points stay clamped after this call.
                clampToBounds(northWest);
                clampToBounds(southEast);

                int[] bounds = super.getTileBoundsForProjection(northWest, southEast, zoomLevel);
                // There are 2^zoom tiles per axis; at zoom 3 max is 8, so an index of -1 becomes 0
                // and 9 becomes 8.
                int max = (int) Math.pow(2, zoomLevel);

                for (int i = 0; i < bounds.length; i++) {
                    if (bounds[i] < 0) {
                        bounds[i] = 0;
                    } else if (max < bounds[i]) {
                        bounds[i] = max;
                    }
                }
                return bounds;
            }
        });
    }

    /**
     * Clamps longitude (x) to -180..180 and latitude (y) to -90..90; the point (200, -95) becomes
     * (180, -90).
     */
    private void clampToBounds(Point2D point) {
        double lon = point.getX();
        if (lon < -180) {
            lon = -180;
        } else if (lon > 180) {
            lon = 180;
        }

        double lat = point.getY();
        if (lat < -90) {
            lat = -90;
        } else if (lat > 90) {
            lat = 90;
        }
        point.setLocation(lon, lat);
    }

    protected void getTiles(int startx, int starty, int endx, int endy, ZoomLevelInfo zInfo,
                            Projection proj, OMGraphicList tiles) {
        int z = zInfo.getZoomLevel();
        int sx = Math.min(startx, starty);
        int sy = Math.min(endy, endx);
        int ex = Math.max(startx, starty);
        int ey = Math.max(endy, endx);

        // The upper bounds are exclusive, so ex and ey themselves are never requested.
        for (int x = sx; x < ex; x++) {
            for (int y = sy; y < ey; y++) {
                // Checked before each tile, so a cancelled request returns without fetching the
                // rest of the range; tiles already added stay in the list.
                if (mapTileRequester != null && !mapTileRequester.shouldContinue()) {
                    return;
                }
                OMGraphic getTile = getTileFromProvider(x, y, z, proj);
                if (getTile != null) {
                    // At FINE logging each tile gets a zoom|x|y text label and is marked selected.
                    if (mapTileLogger.isLoggable(Level.FINE)) {
                        getTile.putAttribute(
                                "Label",
                                new OMTextLabeler("Tile: " + z + "|" + x + "|" + y, 1));

                        getTile.setSelected(true);
                    }

                    getTile.generate(proj);
                    tiles.add(getTile);
                }
            }
        }
    }

    /**
     * Retrieve an image from the tile provider.
     *
     * @param x    the horizontal position of the tile image in the map
     * @param y    the vertical position of the tile image in the map
     * @param zoom the zoom level of the tile
     * @param proj the projection of the area to fit within
     * @return an OMGraphic to place into an OMGraphicList
     */
    public OMGraphic getTileFromProvider(int x, int y, int zoom, Projection proj) {
        BufferedImage image = imageProvider.getImage(x, y, zoom);
        // getImage as shown returns a blank tile instead of null; an interrupted conversion is
        // printed and gives null, which getTiles skips.
        try {
            return createOMGraphicFromBufferedImage(image, x, y, zoom, proj);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected BufferedImage preprocessImage(Image transientImage, int x, int y) throws InterruptedException {
        // Converts any tile image to a 256x256 ARGB BufferedImage; x and y are not used.
        return BufferedImageHelper.getBufferedImage(transientImage, 0, 0, 256, 256, BufferedImage.TYPE_INT_ARGB);
    }

    public TileImageProvider getTileImageProvider() {
        return imageProvider;
    }
}
