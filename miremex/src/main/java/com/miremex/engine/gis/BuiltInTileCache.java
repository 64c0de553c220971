/*
 * Holds map tiles read once from a Java-serialized map file in storagePath, named after the tile
 * provider's source name, and looks them up by x, y and z. The map is fixed at construction, and
 * get only reads it.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.security.AccessControlException;
import java.util.Map;

@MireMexInternalAPI
public class BuiltInTileCache {
    /**
     * Deserialization accepts only classes from java.lang, java.util and java.util.concurrent, and
     * "!*" rejects all others.
     */
    private static final ObjectInputFilter CACHE_FILTER =
            ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.util.concurrent.*;!*");

    private final Map<String, byte[]> tiles;

    public BuiltInTileCache(String storagePath, ITileURLProvider tileProvider) {
        this.tiles = loadCache(storagePath, tileProvider);
    }

    public byte[] get(int x, int y, int z) {
        // Keys join the coordinates with underscores: x = 3, y = 5, z = 7 gives "3_5_7". A missing
        // tile yields null.
        return tiles.get(x + "_" + y + "_" +z);
    }

    /**
     * A missing file, an IOException or an AccessControlException yields an empty immutable map,
     * while an unknown class becomes a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> loadCache(String storagePath, ITileURLProvider tileProvider) {
        try {
            File cacheFile = new File(storagePath, tileProvider.getSourceName());

            if(cacheFile.exists()) {
                try(FileInputStream fis = new FileInputStream(cacheFile);
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                    // The filter is set before readObject so it applies to the whole object graph.
                    ois.setObjectInputFilter(CACHE_FILTER);
                    return (Map<String, byte[]>) ois.readObject();
                }
            }

        } catch (IOException ignore) {
        } catch (ClassNotFoundException e1) {
            throw new RuntimeException(e1.getLocalizedMessage());
        } catch (AccessControlException ignore) {
        }
        return Map.of();
    }
}
