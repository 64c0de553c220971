/*
 * Builds tile URLs by replacing placeholders in a URL template with the zoom level, the tile
 * indices and a random server number or subdomain letter drawn on each call.
 */
package com.miremex.engine.gis;

import com.miremex.engine.UtilitiesRandom;

import java.util.Random;

@Deprecated
public class TileURLProviderImpl implements ITileURLProvider {
    private static final long serialVersionUID = 6386643426722177282L;

    private static final String[] SUBDOMAINS = {"a", "b", "c", "d"};

    private final Random random = new Random();

    @Override
    public String getSourceName() {
        return sourceName;
    }

    private final String sourceName;
    private final String urlTemplate;

    public TileURLProviderImpl(String sourceName, String urlTemplate) {
        this.sourceName = sourceName;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public String getTileURL(int x, int y, int zoom) {
        // rand4N indexes SUBDOMAINS as rand4N - 1, so it must lie in 1..4. rand3N runs 0..3, and
        // rand3L maps 4 back to "a", which gives only the letters a to c.
        int rand4N = UtilitiesRandom.uniform_discr(1, 4, random);
        return urlTemplate
                .replace("{zoom}", String.valueOf(zoom))
                .replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y))
                .replace("{rand4N}", String.valueOf(rand4N))
                .replace("{rand3N}", String.valueOf(rand4N - 1))
                .replace("{rand4L}", SUBDOMAINS[rand4N - 1])
                .replace("{rand3L}", SUBDOMAINS[rand4N > 3 ? 0 : rand4N - 1]);
    }
}
