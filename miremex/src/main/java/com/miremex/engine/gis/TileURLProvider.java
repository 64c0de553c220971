/*
 * Builds tile image URLs from one or more templates, picking a template at random on each call.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesRandom;

import java.util.Random;

@MireMexInternalAPI
public class TileURLProvider implements ITileURLProvider {

    private final String[] urls;
    private final Random random = new Random();

    public TileURLProvider(String ... urls) {
        this.urls = urls;
    }

    @Override
    public String getTileURL(int tileX, int tileY, int tileZoom) {
        String urlFormat = UtilitiesRandom.randomFrom(urls, random);
        return applyParameters(urlFormat, tileX, tileY, tileZoom);
    }

    @Override
    public String getSourceName() {
        // The first template doubles as the source name; an empty template list makes this throw.
        return urls[0];
    }

    /**
     * Replaces every [zoom], [x] and [y] marker. For example, zoom 4, x 3 and y 5 turn
     * …/[zoom]/[x]/[y].png into …/4/3/5.png.
     */
    public static String applyParameters(String urlFormat, int tileX, int tileY, int tileZoom) {
        return urlFormat.replace("[zoom]", Integer.toString(tileZoom)).
                replace("[x]", Integer.toString(tileX)).
                replace("[y]", Integer.toString(tileY));
    }
}
