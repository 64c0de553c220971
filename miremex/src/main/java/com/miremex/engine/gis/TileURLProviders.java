/*
 * Holds ready-made tile providers for public OpenStreetMap-style tile servers. Each one is a
 * TileURLProvider over one or more URL templates using the [zoom], [x] and [y] markers.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Pre-defined methods for generating URL strings for tile images
 */
@MireMexInternalAPI
public final class TileURLProviders {
    /**
     * Three mirror hosts share the same path; one is chosen at random for each tile, and the first
     * URL serves as the source name.
     */
    @Deprecated
    public static final ITileURLProvider CLASSIC = new TileURLProvider(
            "https://a.tile.openstreetmap.org/[zoom]/[x]/[y].png",
            "https://b.tile.openstreetmap.org/[zoom]/[x]/[y].png",
            "https://c.tile.openstreetmap.org/[zoom]/[x]/[y].png");
    @Deprecated
    public static final ITileURLProvider GERMANSTYLE = new TileURLProvider(
            "https://a.tile.openstreetmap.de/tiles/osmde/[zoom]/[x]/[y].png",
            "https://b.tile.openstreetmap.de/tiles/osmde/[zoom]/[x]/[y].png",
            "https://c.tile.openstreetmap.de/tiles/osmde/[zoom]/[x]/[y].png",
            "https://d.tile.openstreetmap.de/tiles/osmde/[zoom]/[x]/[y].png");
    /**
     * A single template, so every tile goes to the same host and that template is also the source
     * name.
     */
    @Deprecated
    public static final ITileURLProvider TRANSPORT = new TileURLProvider(
            "http://www.openptmap.org/tiles/[zoom]/[x]/[y].png");
    @Deprecated
    public static final ITileURLProvider HUMANITARIAN = new TileURLProvider(
            "https://tile-a.openstreetmap.fr/hot/[zoom]/[x]/[y].png",
            "https://tile-b.openstreetmap.fr/hot/[zoom]/[x]/[y].png",
            "https://tile-c.openstreetmap.fr/hot/[zoom]/[x]/[y].png");

    /**
     * The private constructor leaves this class as a holder of constants only.
     */
    private TileURLProviders() {}
}
